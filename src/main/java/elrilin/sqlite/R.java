package elrilin.sqlite;

@SuppressWarnings({ "WeakerAccess", "unused" })
public final class R {
}
