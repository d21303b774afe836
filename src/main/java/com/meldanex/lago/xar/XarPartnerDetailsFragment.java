/*
 * Shows a partner list in a RecyclerView above a bar of ride filters and buttons, and leaves what
 * the list holds to subclasses through applyFilters. onCreateView inflates the layout, stores the
 * filter controls and their labels in two maps keyed by view id, and makes this fragment their
 * click listener. onViewCreated and onViewStateRestored paint each filter label from its control's
 * state and then call applyFilters. A click on a filter first advances or reads its control, then
 * repaints that label through modifyFiltersState, then calls applyFilters, so subclasses filter
 * with the state the labels show.
 */
package com.meldanex.lago.xar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldanex.lago.CustomViews.ImageViewTriStates;
import com.meldanex.lago.R;

import java.util.HashMap;

/**
 * Subclasses must implement applyFilters. They may use the protected views and maps once
 * onCreateView has run, and may override onClick as long as they pass ids they don't handle back
 * to this class.
 */
public abstract class XarPartnerDetailsFragment extends Fragment implements View.OnClickListener {


    /**
     * Built from the runtime class, so an instance of a subclass gets the subclass's simple name,
     * not this class's.
     */
    final String TAG = this.getClass().getSimpleName();

    protected TextView mTextViewTitle;

    protected TextView mTextViewFiltersTitle;

    protected Button mButtonLeft;

    protected Button mButtonRight;

    protected Button mButtonBottom;

    /**
     * Package-private rather than protected. It gets a vertical LinearLayoutManager in
     * onCreateView, and setting its adapter is left to the subclass.
     */
    RecyclerView mRecyclerViewPartnersList;

    /**
     * Keyed by each label's own view id, such as textViewSmoker. It holds the four labels that
     * modifyFiltersState recolours.
     */
    protected HashMap<Integer, TextView> mTextViewsRideFiltersMap;

    /**
     * Holds only the male and female driver checkboxes, keyed by their view ids, so looking up a
     * tri-state id here gives null.
     */
    protected HashMap<Integer, CheckBox> mCheckboxRideFiltersMap;

    protected ImageViewTriStates mImageViewTriStatesSmoker;

    protected ImageViewTriStates mImageViewTriStatesTalker;

    protected LinearLayout mLinearLayoutTwoButtonsBottom;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_partner_details, container, false);

        //Set recycler view for the partners list.
        mRecyclerViewPartnersList = view.findViewById(R.id.recyclerViewPartners);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip a full layout pass on each data change.
        mRecyclerViewPartnersList.setHasFixedSize(true);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        mRecyclerViewPartnersList.setLayoutManager(layoutmanager);


        //Setting information and controls for the search filter
        mCheckboxRideFiltersMap = new HashMap<>();

        //Smoker
        mImageViewTriStatesSmoker = view.findViewById(R.id.ImageViewTriStatesSmoker);

        // Clicks reach onClick, which advances the state, repaints the label and refilters.
        mImageViewTriStatesSmoker.setOnClickListener(this);
        // Raises the view above its siblings in the same parent, so it draws over them and gets
        // touches first where they overlap.
        mImageViewTriStatesSmoker.bringToFront();
        // UNKNOW is the starting "All" state; onViewCreated builds the first label from this value.
        mImageViewTriStatesSmoker.setState(ImageViewTriStates.UNKNOW);

        //Talker
        mImageViewTriStatesTalker = view.findViewById(R.id.ImageViewTriStatesTalker);
        mImageViewTriStatesTalker.setOnClickListener(this);
        mImageViewTriStatesTalker.bringToFront();
        mImageViewTriStatesTalker.setState(ImageViewTriStates.UNKNOW);


        CheckBox checkboxMaleDriver = view.findViewById(R.id.checkboxMaleDriver);
        checkboxMaleDriver.setOnClickListener(this);
        checkboxMaleDriver.setChecked(true);

        mCheckboxRideFiltersMap.put(R.id.checkboxMaleDriver, checkboxMaleDriver);


        CheckBox checkboxFemaleDriver = view.findViewById(R.id.checkboxFemaleDriver);

        checkboxFemaleDriver.setOnClickListener(this);
        checkboxFemaleDriver.setChecked(true);

        mCheckboxRideFiltersMap.put(R.id.checkboxFemaleDriver, checkboxFemaleDriver);

        //Text view for filters info update.
        mTextViewsRideFiltersMap = new HashMap<>();
        // Each label is stored under its own id, apart from the control it describes;
        // modifyFiltersState maps a control id to its label id.
        mTextViewsRideFiltersMap.put(R.id.textViewSmoker, (TextView) view.findViewById(R.id.textViewSmoker));
        mTextViewsRideFiltersMap.put(R.id.textViewTalker, (TextView) view.findViewById(R.id.textViewTalker));
        mTextViewsRideFiltersMap.put(R.id.textViewMaleDriver, (TextView) view.findViewById(R.id.textViewMaleDriver));
        mTextViewsRideFiltersMap.put(R.id.textViewFemaleDriver, (TextView) view.findViewById(R.id.textViewFemaleDriver));

        mTextViewTitle = view.findViewById(R.id.textViewTitle);

        mTextViewFiltersTitle = view.findViewById(R.id.textViewFiltersTitle);


        //Search for the left, right and bottom buttons and set their listener.
        mButtonLeft =  view.findViewById(R.id.buttonLeft);
        mButtonLeft.setOnClickListener(this);


        mButtonRight = view.findViewById(R.id.buttonRight);
        mButtonRight.setOnClickListener(this);

        mButtonBottom = view.findViewById(R.id.buttonBottom);
        mButtonBottom.setOnClickListener(this);

        View imageButtonBack = view.findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener(this);

        mLinearLayoutTwoButtonsBottom = view.findViewById(R.id.linearLayoutTwoButtonsBottom);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This runs after onCreateView returns, so fields a subclass sets after calling
        // super.onCreateView, such as an adapter, already exist when applyFilters runs below.
        super.onViewCreated(view, savedInstanceState);
        //Set the defaults filters icons information.
        //Male and Female drivers are checked and shown with the color blue
        mCheckboxRideFiltersMap.get(R.id.checkboxMaleDriver).setChecked(true);
        // Passing the checkbox id picks the branch that colours textViewMaleDriver from that
        // checkbox's checked state.
        modifyFiltersState(R.id.checkboxMaleDriver);

        mCheckboxRideFiltersMap.get(R.id.checkboxFemaleDriver).setChecked(true);
        modifyFiltersState(R.id.checkboxFemaleDriver);

        //Smoker and Talker tri-states image view show "All" with state -1,
        modifyFiltersState(R.id.ImageViewTriStatesSmoker);

        modifyFiltersState(R.id.ImageViewTriStatesTalker);

        //Apply the initial filter state.
        applyFilters();

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Checkbox states may have been restored after onViewCreated, so refresh labels and list.
        modifyFiltersState(R.id.checkboxMaleDriver);
        modifyFiltersState(R.id.checkboxFemaleDriver);
        applyFilters();
    }

    /**
     * Repaints the label that belongs to the given control id, reading the state from the control
     * itself; ids outside the four cases change nothing. checkBox is non-null, and read, only for
     * the two checkbox ids. Example: with the smoker view in CHECKED, the smoker label reads
     * R.string.smoker in xar_blue; an unchecked male checkbox turns textViewMaleDriver gray
     * without changing its text.
     */
    private void modifyFiltersState(int checkBoId){

        CheckBox checkBox = mCheckboxRideFiltersMap.get(checkBoId);
        TextView textView;
        switch (checkBoId){
            case R.id.ImageViewTriStatesSmoker:

                textView = mTextViewsRideFiltersMap.get(R.id.textViewSmoker);
                // CHECKED shows the positive label in blue, UNCHECKED the negative label in gray,
                // and UNKNOW "All" in orange. Any other state leaves the label as it was.
                switch (mImageViewTriStatesSmoker.getState()) {
                    case ImageViewTriStates.CHECKED:
                        textView.setText(this.getResources().getString(R.string.smoker));
                        textView.setTextColor(this.getResources().getColor(R.color.xar_blue));
                        break;
                    case ImageViewTriStates.UNCHECKED:
                        textView.setText(this.getResources().getString(R.string.non_smoker));
                        textView.setTextColor(this.getResources().getColor(R.color.xar_gray_message));
                        break;

                    case ImageViewTriStates.UNKNOW:
                        textView.setText("All");
                        textView.setTextColor(this.getResources().getColor(R.color.xar_orange));
                        break;
                }
                break;
            case R.id.ImageViewTriStatesTalker:
                textView = mTextViewsRideFiltersMap.get(R.id.textViewTalker);
                switch (mImageViewTriStatesTalker.getState()) {
                    case ImageViewTriStates.CHECKED:
                        textView.setText(this.getResources().getString(R.string.talker));
                        textView.setTextColor(this.getResources().getColor(R.color.xar_blue));
                        break;

                    case ImageViewTriStates.UNCHECKED:
                        textView.setText(this.getResources().getString(R.string.non_talker));
                        textView.setTextColor(this.getResources().getColor(R.color.xar_gray_message));
                        break;

                    case ImageViewTriStates.UNKNOW:
                        textView.setText("All");
                        textView.setTextColor(this.getResources().getColor(R.color.xar_orange));
                        break;
                }
                break;
            case R.id.checkboxMaleDriver:

                // For the driver labels only the colour changes; their text stays as the layout
                // set it.
                mTextViewsRideFiltersMap.get(R.id.textViewMaleDriver).setTextColor(this.getResources().getColor(
                        checkBox.isChecked() ?
                                R.color.xar_blue :
                                R.color.xar_gray_message
                ));
                break;

            case R.id.checkboxFemaleDriver:
                mTextViewsRideFiltersMap.get(R.id.textViewFemaleDriver).setTextColor(this.getResources().getColor(
                        checkBox.isChecked() ?
                                R.color.xar_blue :
                                R.color.xar_gray_message
                ));
        }
    }

    /**
     * Changes the visibility of the whole fragment view. getView() is null before onCreateView and
     * after the view is destroyed, so call this only while the view exists.
     */
    public void setVisibility(int visibility){
        getView().setVisibility(visibility);
    }




    /**
     * Called after every filter change and on view creation and restore. Implementations read the
     * two tri-state states and the two checkbox states and refresh the list.
     */
    protected abstract void applyFilters();

    /**
     * A CheckBox toggles its checked state before its click listener runs, so the checkbox cases
     * read the new value. The tri-state views have no such toggle, so their cases call nextState
     * first and only then repaint.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonBack :
                this.getActivity().onBackPressed();
                break;

            case R.id.ImageViewTriStatesSmoker:
                mImageViewTriStatesSmoker.nextState();
                modifyFiltersState(v.getId());
                applyFilters();
                break;

            case R.id.ImageViewTriStatesTalker:
                mImageViewTriStatesTalker.nextState();
                modifyFiltersState(v.getId());
                applyFilters();
                break;

            case R.id.checkboxMaleDriver: //The same action here.
                modifyFiltersState(v.getId());
                applyFilters();
                break;

            case R.id.checkboxFemaleDriver:
                modifyFiltersState(v.getId());
                applyFilters();
                break;
        }
    }


}
