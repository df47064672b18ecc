/*
 * Lists instant messages as rows of title and description, each with delete and edit icons whose
 * clicks come back to this adapter's onClick. A delete removes the message from the backing list,
 * redraws, and saves the whole list as JSON through SharedData, so stored messages match the
 * screen. An edit hands the message to the listener set with setOnItemClickListener. getView also
 * plays a slide animation whose direction depends on whether the position is above or below the
 * one bound before it, tracked in lastPosition.
 */
package com.dalvavan.mobile.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.dalvavan.mobile.R;
import com.dalvavan.mobile.model.InstantMessageModel;
import com.dalvavan.mobile.utility.SharedData;

import java.util.ArrayList;

public class InstantMessagesAdapter extends ArrayAdapter<InstantMessageModel> implements View.OnClickListener{

    /**
     * The same list given to ArrayAdapter, so removing from it removes the row; it is also the
     * list written to SharedData.
     */
    private ArrayList<InstantMessageModel> dataSet;
    Context mContext;
    private OnItemClickListener mListener;

    private static class ViewHolder {
        TextView instantTitle;
        TextView instantDesc;
        ImageView deleteInstant;
        ImageView editInstant;
    }

    /**
     * Position bound last, starting at -1 so the first row bound counts as moving forward.
     */
    private int lastPosition = -1;
    SharedData sharedData;
    Gson dataGson;

    public InstantMessagesAdapter(ArrayList<InstantMessageModel> data, Context context) {
        super(context, R.layout.instant_message_row, data);
        this.dataSet = data;
        this.mContext=context;
        sharedData = new SharedData(context);
        dataGson = new Gson();

    }

    @Override
    public void onClick(View v) {

        // Both icons carry their row position as tag, set on every bind because recycled views
        // move between rows.
        int position=(Integer) v.getTag();
        InstantMessageModel dataModel=getItem(position);

        switch (v.getId())
        {
            case R.id.deleteInstant:
                // Removing and then saving keeps storage in step: with three messages, deleting
                // position 1 writes a JSON array of the remaining two under
                // WAMM_CALL_INSTANT_MESSAGES.
                dataSet.remove(dataModel);
                notifyDataSetChanged();
                sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES,dataGson.toJson(dataSet));
                System.out.println("test dataGson = "+ dataGson.toJson(dataSet));

                break;

            case R.id.editInstant:
                // Editing is left to the registered listener; with none set, the tap does nothing.
                if (mListener != null) {
                    mListener.onItemClick(dataModel);
                }

                break;
        }


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        InstantMessageModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.instant_message_row, parent, false);
            viewHolder.instantTitle = convertView.findViewById(R.id.instantTitle);
            viewHolder.instantDesc = convertView.findViewById(R.id.instantDesc);
            viewHolder.deleteInstant = convertView.findViewById(R.id.deleteInstant);
            viewHolder.editInstant = convertView.findViewById(R.id.editInstant);
            result=convertView;
            convertView.setTag(viewHolder);

        } else {
            // A reused row keeps the ViewHolder stored in its tag, so no findViewById runs for it.
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }



        // Rows with a higher position than the last bound one slide up from the bottom, and others
        // slide down from the top. After position 10, binding 11 uses up_from_bottom and binding 3
        // uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;



        viewHolder.instantTitle.setText(dataModel.getmTitle());
        viewHolder.instantDesc.setText(dataModel.getmDesc());
        // The adapter itself handles both icons and tells them apart by view id in onClick.
        viewHolder.deleteInstant.setOnClickListener(this);
        viewHolder.deleteInstant.setTag(position);
        viewHolder.editInstant.setOnClickListener(this);
        viewHolder.editInstant.setTag(position);
        return convertView;
    }

    private void addMessage(final InstantMessageModel dataModel){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle(mContext.getString(R.string.editInstantPoupTitle));


        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 50, 50, 50);

        final EditText input = new EditText(mContext);

        input.setInputType(InputType.TYPE_CLASS_TEXT);

        if(dataModel.getmTitle().equals("")){
            input.setHint(mContext.getString(R.string.title));
        }
        else{
            input.setText(dataModel.getmTitle());
        }
        layout.addView(input);

        final EditText input2 = new EditText(mContext);
        input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        if(dataModel.getmTitle().equals("")){
            input2.setHint(mContext.getString(R.string.description));
        }
        else{
            input2.setText(dataModel.getmDesc());
        }
        input2.setMinLines(5);

        layout.addView(input2);

        builder.setView(layout);

        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String m_title = input.getText().toString();
                String m_desc = input2.getText().toString();

                if(m_title.equals("") || m_desc.equals("")){
                    Toast.makeText(mContext,mContext.getString(R.string.popupValidation),Toast.LENGTH_LONG).show();

                }

                else{
                    dataModel.setmTitle(m_title);
                    dataModel.setmDesc(m_desc);
                    notifyDataSetChanged();

                    sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES,dataGson.toJson(dataSet));


                }

            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * Implemented by the screen that edits a message; it receives the model of the row whose edit
     * icon was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(InstantMessageModel instantMessageModel);
    }

    /**
     * Replaces any earlier listener; passing null turns edit taps off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
