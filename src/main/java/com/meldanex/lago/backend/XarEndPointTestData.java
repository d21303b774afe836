package com.meldanex.lago.backend;

import android.content.Context;

import com.meldanex.lago.datamodel.XarMapPoint;
import com.meldanex.lago.datamodel.XarMyRide;
import com.meldanex.lago.util.XarUtils;

import java.util.ArrayList;

/**
 * This class provide Test data to test UI
 */
public class XarEndPointTestData {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private static XarEndPointTestData mInstance;

    /**
     * Lazily creates one shared instance. Every call replaces the stored context with the one
     * passed, so the last caller's context is kept.
     */
    public static XarEndPointTestData getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new XarEndPointTestData();
        }

        mInstance.mContext = context;

        return mInstance;
    }

    public ArrayList<XarMyRide> getMyRides() {

        // Each row holds columns 0-1 dropoff coordinates, 2 dropoff address, 3-4 pickup
        // coordinates, 5 pickup address, 6 seats, 7 pending request count and 8 confirmed count.
        // The loop reads them by these indexes.
        String[][] data = {


                {"0.444" /* dropoff coordinate */, "0.3333" /* dropoff coordinate */, "Cordoba" /* dropoff address*/,
                        "0.11" /* pickup coordinate */, "0.12" /* pickup coordinate */,
                        "La Calera" /* pickup address */, "2" /* seats*/,
                        "1" /* pendingRequestCount */, "2" /* confirmedCount */
                },
                {"0.444" /* dropoff coordinate */, "0.3333" /* dropoff coordinate */, "La Falda" /* dropoff address*/,
                        "0.11" /* pickup coordinate */, "0.12" /* pickup coordinate */,
                        "Villa Warcalde" /* pickup address */, "5" /* seats*/,
                        "5" /* pendingRequestCount */, "0" /* confirmedCount */
                },
                {"0.444" /* dropoff coordinate */, "0.3333" /* dropoff coordinate */, "Villa Carloz Paz" /* dropoff address*/,
                        "0.11" /* pickup coordinate */, "0.12" /* pickup coordinate */,
                        "Villa Allende" /* pickup address */, "3" /* seats*/,
                        "0" /* pendingRequestCount */, "3" /* confirmedCount */
                },
                {"0.444" /* dropoff coordinate */, "0.3333" /* dropoff coordinate */, "Unquillo" /* dropoff address*/,
                        "0.11" /* pickup coordinate */, "0.12" /* pickup coordinate */,
                        "Cavana" /* pickup address */, "1" /* seats*/,
                        "4" /* pendingRequestCount */, "0" /* confirmedCount */
                }
                ,
                {"0.444" /* dropoff coordinate */, "0.3333" /* dropoff coordinate */, "La Cumbre" /* dropoff address*/,
                        "0.11" /* pickup coordinate */, "0.12" /* pickup coordinate */,
                        "Valle Hermoso" /* pickup address */, "3" /* seats*/,
                        "1" /* pendingRequestCount */, "1" /* confirmedCount */
                }

        };


        ArrayList<XarMyRide> myRidesList = new ArrayList<>();


        for (int ii = 0, to = data.length; ii < to; ii++) {

            XarMyRide item = new XarMyRide(2);

            // Ids are 1-based, so the first row gets id 1.
            item.setId(ii+1);
            item.setSeats(Integer.parseInt(data[ii][6]));
            item.setDropoffPoint(new XarMapPoint(Double.parseDouble(data[ii][0]), Double.parseDouble(data[ii][1]), data[ii][2]));
            item.setPickUpPoint(new XarMapPoint(Double.parseDouble(data[ii][3]), Double.parseDouble(data[ii][4]), data[ii][5]));
            // Each row's pickup time is ii * 84600 past the converted current time. The fifth row
            // (ii = 4) is offset by 338400.
            item.setPickupTime(XarUtils.getTimeFromMillisToPosix(System.currentTimeMillis()) + (ii * 84600));
            item.setPendingRideRequestCount(Integer.parseInt(data[ii][7]));
            item.setConfirmedCount(Integer.parseInt(data[ii][8]));

            myRidesList.add(item);

        }

        // Blocks the calling thread for one second before returning the list.
        sleep(1);

        return myRidesList;

    }

    private void sleep(long seconds) {
        // Seconds to milliseconds, so 1 becomes 1000. An interruption is printed and the sleep
        // ends early.
        long milis = seconds * 1000;
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
