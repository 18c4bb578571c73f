/*
 * Lists in-flight Wi-Fi connection instructions stored locally as JSON, under a header text also
 * read from local storage. onCreateView joins the SSIDs from the optional "inFlightValues"
 * argument into one string, sets up the RecyclerView and its adapter, then calls onLoadDatas.
 * onLoadDatas parses the instructions and hands them, with that string, to the adapter. When no
 * instructions are stored or the parsed list is empty, the list is hidden and the no-data text is
 * shown instead.
 */
package co.quadano.sdk.ui.fragments;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.adapters.InFlightInstructionDetailsAdapter;
import co.quadano.sdk.pojo.InFlightInstructionDetails;
import co.quadano.sdk.pojo.InFlightInstructionDetailsList;
import co.quadano.sdk.pojo.InFlightWifi;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.UserInterface;

import com.google.gson.Gson;

import java.util.ArrayList;

public class InFlightGuide extends Fragment {

    RecyclerView list_view;
    ImageView iv_back;
    TextView header,no_data;
    InFlightInstructionDetailsAdapter inFlightInstructionDetailsAdapter;
    String selectedSSID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inflight_instruction_custom,null);
        iv_back = (ImageView)view.findViewById(R.id.iv_back);
        header = (TextView) view.findViewById(R.id.header);
        no_data = (TextView) view.findViewById(R.id.no_data);
        list_view = (RecyclerView) view.findViewById(R.id.list_view);

        // The arguments are optional; without them, or without a parcel, selectedSSID stays null
        // and that null is what the adapter receives.
        Bundle args = getArguments();
        if(args != null) {
            try {
                InFlightWifi inFlightWifi = args.getParcelable("inFlightValues");
                if(inFlightWifi != null) {
                    selectedSSID = getWifiSSID(inFlightWifi.getSSID());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        list_view.setNestedScrollingEnabled(false);
        // Starts with an empty list; onLoadDatas adds the items afterwards.
        inFlightInstructionDetailsAdapter = new InFlightInstructionDetailsAdapter(new ArrayList<>(), getActivity());
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(list_view.getContext(),
                DividerItemDecoration.VERTICAL);
        // The decoration actually added overrides onDraw with an empty body, so it draws no
        // divider lines.
        list_view.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });


        list_view.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
        list_view.setAdapter(inFlightInstructionDetailsAdapter);

        iv_back.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        onLoadDatas();

        return view;
    }


    private void onLoadDatas(){
        String inflight_version_des=  UserInterface.getLocalDataValue(getActivity(), "inflight_version_des");
        header.setText(inflight_version_des);
        String inflight_instruction=  UserInterface.getLocalDataValue(getActivity(), "inflight_instruction");
        // An empty stored value means no instructions, and the list is hidden.
        if(inflight_instruction.equalsIgnoreCase("")){
            isVisibleList(false);
        }else{
            InFlightInstructionDetailsList instructionData = new Gson().fromJson(inflight_instruction, InFlightInstructionDetailsList.class);
            ArrayList<InFlightInstructionDetails> InFlightInstructionDetails = instructionData.getInstructions();
            // Items are added before the size check, so an empty parsed list still reaches the
            // adapter.
            inFlightInstructionDetailsAdapter.addAllItems(InFlightInstructionDetails,selectedSSID);
            if(InFlightInstructionDetails.size()> 0){
                isVisibleList(true);
            }else{
                isVisibleList(false);
            }
        }
    }

    private void isVisibleList(Boolean isVisible){
        if(isVisible){
            list_view.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
        }else{
            list_view.setVisibility(View.GONE);
            no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins all SSIDs with " or ", e.g. [A, B, C] gives "A or B or C", and an empty list gives "".
     * The join tests whether the text built so far is empty, so a leading empty entry is dropped:
     * ["", B] gives "B".
     */
    public String getWifiSSID(ArrayList<String> SSID){
        String getString ="";
        for (int i = 0; i < SSID.size(); i++){
            if(getString.equalsIgnoreCase("")){
                getString = SSID.get(i);
            }else{
                getString = getString + " or " +SSID.get(i);
            }
        }

        return getString;

    }

}
