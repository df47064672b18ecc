/*
 * Keeps a user-edited list of instant messages, each with a title, a description, an optional file
 * path and a caption flag, stored in SharedData as one JSON array. onCreate loads the array into
 * dataModels and binds that list to the adapter. Tapping an item, or calling the public
 * addMessage, opens a single dialog built in code that serves both to create and to edit. The
 * dialog's file button hands off to the system document picker, and onActivityResult writes the
 * chosen path back into fields that the open dialog shares. Confirming the dialog rewrites the
 * whole saved array.
 */
package com.dalvavan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvavan.mobile.R;
import com.dalvavan.mobile.adapters.InstantMessagesAdapter;
import com.dalvavan.mobile.model.InstantMessageModel;
import com.dalvavan.mobile.utility.FileUtility;
import com.dalvavan.mobile.utility.SharedData;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InstantMessages extends AppCompatActivity {

    ListView listView;
    ArrayList<InstantMessageModel> dataModels;
    private InstantMessagesAdapter adapter;
    SharedData sharedData;
    Gson data;
    /**
     * input2, btnAddFile and caption_switch are fields rather than locals so that onActivityResult
     * can reach the views of the open dialog; each addMessage call replaces them with the newest
     * dialog's views.
     */
    EditText input2;
    ImageButton btnAddFile;
    Switch caption_switch;

    /**
     * Request code that ties the picker result in onActivityResult to the dialog's file button.
     */
    private static final int SELECT_FILE_REQUEST_KEY = 10054;

    /**
     * Path of the file attached in the open dialog, with null meaning none. It is set from an
     * edited entry or from the picker, cleared by the remove confirmation, and read when OK is
     * pressed.
     */
    String selectedFilePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instant_messages);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.instantMessageActivityTitle2);

        listView = findViewById(R.id.instantMessageList);

        data = new Gson();

        dataModels = new ArrayList<>();

        sharedData = new SharedData(this);

        // Nothing saved yet gives an empty string and an empty list. Otherwise Gson rebuilds the
        // ArrayList from the JSON through a TypeToken, because the generic element type is not
        // available at runtime.
        String savedMessages = sharedData.getGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES);
        System.out.println("savedMessages = "+savedMessages);
        if (!savedMessages.equals("")) {
            Type userListType = new TypeToken<ArrayList<InstantMessageModel>>() {
            }.getType();
            dataModels = data.fromJson(savedMessages, userListType);
        }
        // The adapter is given the same list object, so the set and add calls made later in the
        // dialog show up once notifyDataSetChanged runs.
        adapter = new InstantMessagesAdapter(dataModels, this);

        listView.setAdapter(adapter);

        // An item tap opens the dialog in edit mode for that exact model object.
        adapter.setOnItemClickListener(new InstantMessagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InstantMessageModel instantMessageModel) {
                addMessage(instantMessageModel);
            }
        });

    }

    /**
     * Takes a View so it can serve as a click handler. A model whose title is null makes the
     * dialog start blank and, on OK, append a new entry instead of replacing one.
     */
    public void addMessage(View view) {
        addMessage(new InstantMessageModel(null,null));
    }

    /**
     * The up arrow behaves like back, which only finishes the activity.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Edit mode is chosen when dataModel has a non-null title. In that mode its fields prefill the
     * dialog and OK replaces that entry; otherwise OK appends a new entry.
     */
    private void addMessage(InstantMessageModel dataModel) {

        // Cleared first so that a file picked in an earlier dialog does not carry into this one.
        selectedFilePath = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog closes only through its OK or cancel buttons.
        builder.setCancelable(false);

        builder.setTitle(getString(R.string.instantPoupTitle));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 50, 50, 50);

        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(getString(R.string.title));
        layout.addView(input);

        input2 = new EditText(this);
        input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input2.setHint(getString(R.string.description));
        input2.setMinLines(5);
        layout.addView(input2);

        LinearLayout radioGroupLayout = new LinearLayout(this);
        radioGroupLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        radioGroupLayout.setGravity(Gravity.CENTER_VERTICAL);
        radioGroupLayout.setLayoutParams(params);

        btnAddFile = new ImageButton(this);
        btnAddFile.setImageResource(R.drawable.baseline_add_24);
        btnAddFile.setBackground(ContextCompat.getDrawable(this, R.drawable.button_back));
        // Fixed size of 120 by 120 pixels.
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(120,120);
        btnAddFile.setLayoutParams(lparams);
        radioGroupLayout.addView(btnAddFile);

        caption_switch = new Switch(builder.getContext());
        caption_switch.setText(getString(R.string.caption));
        radioGroupLayout.addView(caption_switch);
        // getLayoutParams is read only after addView, which assigns the parent's
        // LinearLayout.LayoutParams; before that call the cast would have nothing to work on.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) caption_switch.getLayoutParams();
        layoutParams.setMarginStart(20);
        caption_switch.setLayoutParams(layoutParams);

        // Starts disabled; it is enabled further down only when both a description and a file
        // exist.
        caption_switch.setEnabled(false);

        layout.addView(radioGroupLayout);

        builder.setView(layout);

        btnAddFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a file is attached, the button removes it after a confirmation. Otherwise
                // it opens the picker for any openable document of any type, and the result
                // arrives in onActivityResult.
                if (selectedFilePath != null && !selectedFilePath.equals("")) {
                    new AlertDialog.Builder(builder.getContext())
                            .setTitle(getString(R.string.delete_file))
                            .setMessage(getString(R.string.delete_file_message))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                // With the file removed, the icon returns to the add sign, and the
                                // switch is turned off and disabled because a caption needs a
                                // file.
                                selectedFilePath = null;

                                btnAddFile.setImageDrawable(ContextCompat.getDrawable(builder.getContext(),R.drawable.baseline_add_24));

                                caption_switch.setChecked(false);
                                caption_switch.setEnabled(false);
                            })
                            .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> dialogInterface.dismiss())
                            .show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, SELECT_FILE_REQUEST_KEY);
                }
            }
        });

        String title = "";
        String description = "";

        boolean isCaption = false;

        // Prefilling happens only in edit mode, and each value is copied only when it is non-null,
        // so missing values stay as empty text.
        if (dataModel.getmTitle() != null) {
            title = dataModel.getmTitle();
            if (dataModel.getmDesc() != null)
                description = dataModel.getmDesc();
            if (dataModel.getFile() != null)
                selectedFilePath = dataModel.getFile();
            if (dataModel.isCaption())
                isCaption = dataModel.isCaption();

            // For example, a description of "Hello" plus a stored file enables the switch, while
            // an empty description leaves it disabled even when a file is stored.
            caption_switch.setEnabled(!TextUtils.isEmpty(dataModel.getmDesc()) && dataModel.getFile() != null);
        }

        input.setText(title);
        input2.setText(description);
        caption_switch.setChecked(isCaption);
        // The icon shows the remove sign when a file is attached and the add sign otherwise.
        if (selectedFilePath != null)
            btnAddFile.setImageDrawable(ContextCompat.getDrawable(builder.getContext(),R.drawable.baseline_horizontal_rule_24));
        else
            btnAddFile.setImageDrawable(ContextCompat.getDrawable(builder.getContext(),R.drawable.baseline_add_24));

        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            String m_title = input.getText().toString();
            String m_desc = input2.getText().toString();
            // A title is always required, plus either a description or a file. For example, title
            // "Hi" with an empty description is rejected without a file and accepted with one.
            if (m_title.equals("") || (selectedFilePath == null && m_desc.equals(""))) {
                Toast.makeText(this, getString(R.string.popupValidation), Toast.LENGTH_LONG).show();
            } else {
                InstantMessageModel instantMessageModel = new InstantMessageModel(m_title, m_desc);

                instantMessageModel.setFile(selectedFilePath);
                // A disabled switch has no description or file to caption, whatever it shows.
                instantMessageModel.setCaption(caption_switch.isEnabled() && caption_switch.isChecked());

                // An edit keeps the old id. A new entry takes size plus one, so with three entries
                // the new id is 4.
                if (dataModel.getmTitle() != null) {
                    instantMessageModel.setId(dataModel.getId());
                    // Deletes leave gaps in the ids, so the edited entry is found by its position:
                    // dataModel is the very object that dataModels holds.
                    dataModels.set(dataModels.indexOf(dataModel),instantMessageModel);
                } else {
                    instantMessageModel.setId(dataModels.size() + 1);
                    dataModels.add(instantMessageModel);
                }

                if (dataModels.size() > 0) adapter.notifyDataSetChanged();

                // The whole list is saved as JSON under the same key that onCreate reads back.
                sharedData.setGeneralSaveSession(SharedData.WAMM_CALL_INSTANT_MESSAGES, data.toJson(dataModels));

                // Cleared so that the next dialog starts with no attachment.
                selectedFilePath = null;

                System.out.println("test data = " + data.toJson(dataModels));
            }
        });

        input2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-evaluated on every change to the description. Typing the first character
                // while a file is attached enables the switch, and deleting all text disables it
                // again; the checked state is left as it is.
                caption_switch.setEnabled(!charSequence.toString().equals("") && selectedFilePath != null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Cancel discards the dialog's input, and nothing is saved.
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result from this activity's picker request is handled, so a cancelled pick
        // leaves the current attachment as it is.
        if (requestCode == SELECT_FILE_REQUEST_KEY && resultCode == RESULT_OK) {
            if (data != null) {
                // The URI is resolved to a path by FileUtility. If the result is null, the dialog
                // is left unchanged.
                selectedFilePath = FileUtility.getPathFromUri(this, data.getData());
                if(selectedFilePath != null){
                    btnAddFile.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.baseline_horizontal_rule_24));
                    // A newly picked file starts uncaptioned. The switch is enabled only when a
                    // description has already been typed.
                    caption_switch.setChecked(false);
                    caption_switch.setEnabled(!input2.getText().toString().equals(""));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
