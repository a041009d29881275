/*
 * Builds a USBListAdapter over the serialized device list and shows it; operate returns a chosen
 * index as an OK result and closes the screen.
 */
package com.sec.android.autobackup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.tvbackup.USBListAdapter;

import java.util.ArrayList;

/**
 * Lists the TV's USB drives passed in "DevicesList" and returns the index of the one tapped in
 * "selected_index".
 */
public class SelectUSBActivity extends ABDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_usb);
        USBListAdapter adapter = new USBListAdapter(this, this);
        // The extra is cast unchecked to a raw ArrayList; a missing extra passes null to the
        // adapter.
        adapter.initiatedevices((ArrayList) getIntent().getSerializableExtra("DevicesList"));
        ListView usbList = (ListView) findViewById(R.id.usb_list);
        usbList.setAdapter(adapter);
    }

    public void operate(int index) {
        Intent result = new Intent();
        // The index is returned as given, with no bounds check here.
        result.putExtra("selected_index", index);
        setResult(RESULT_OK, result);
        finish();
    }
}
