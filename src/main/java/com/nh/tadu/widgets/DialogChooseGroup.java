/*
 * A full-screen dialog with no title and a transparent background that lists groups and writes the
 * picked one into a text view supplied by the caller. The constructor inflates the layout, wires
 * the buttons and list, then sets the list adapter. setTypeWidget must be called before any row is
 * clicked. The back and done buttons only close the dialog; a row click copies the row's item into
 * the widget and then closes it.
 */
package com.nh.tadu.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nh.tadu.R;

public class DialogChooseGroup extends Dialog implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView typeWidget;//Обновляемый виджет
    
    /**
     * Reports zero rows and hands back the recycled view unchanged, so while it is in use the list
     * shows nothing.
     */
    class GroupAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
    }
    private String type;
    private String selectedGroup;
    private ListView listView;
    private ImageView backButton;
    private ImageView doneButton;
    private GroupAdapter adapter;

    public DialogChooseGroup(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_group);
        // Touching outside the content cancels the dialog.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);


        // Views are looked up before the adapter is bound, because bindAdapter uses listView.
        bindViews();
        bindAdapter();
    }

    private void bindAdapter() {

        
        listView.setAdapter(adapter);
    }

    private void bindViews() {
        listView = findViewById(R.id.contactsListDialog);
        listView.setOnItemClickListener(this);

        backButton = findViewById(R.id.back_dialog);
        backButton.setOnClickListener(this);
        doneButton = findViewById(R.id.done_dialog);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_dialog:
                dismiss();
                break;
            case R.id.done_dialog:

                dismiss();
                break;

        }
    }
    
    /*
     * Handles click on a list item
     * */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item must be a String, since it is cast directly before being shown as the
        // chosen group.
        selectedGroup = (String) parent.getItemAtPosition(position);
        
        typeWidget.setText(selectedGroup);
        dismiss();
    }

    /**
     * Sets the text view that receives the selected group name when a row is clicked, and stores
     * the type string with it.
     */
    public void setTypeWidget(TextView v, String type){
        typeWidget = v;
        this.type = type;
    }
}
