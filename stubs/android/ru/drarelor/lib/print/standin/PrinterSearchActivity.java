// Stand-in for the device search screen of the printers' driver libraries, which can't be had
// here: it lists the paired devices it is given and answers with the chosen one's settings.
package ru.drarelor.lib.print.standin;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ru.drarelor.lib.print.SetupActivity;

/**
 * Tapping a device returns RESULT_OK with SetupActivity.DEVICE_SETTINGS = "address;name".
 */
public class PrinterSearchActivity extends Activity {

    public static final String DEVICES = "devices";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<BluetoothDevice> devices = getIntent().getParcelableArrayListExtra(DEVICES);
        ArrayList<String> rows = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            rows.add(device.getName() + "\n" + device.getAddress());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                setResult(RESULT_OK, new Intent().putExtra(SetupActivity.DEVICE_SETTINGS,
                        device.getAddress() + ";" + device.getName()));
                finish();
            }
        });
        setContentView(list);
    }
}
