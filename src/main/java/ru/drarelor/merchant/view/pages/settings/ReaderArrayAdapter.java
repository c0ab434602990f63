/*
 * Lists reader types, giving each row an image and label from ReaderTypeConverter and a mark for
 * whether it is the reader type stored in Settings. The stored type is reread for every row, so
 * redrawing the list after the setting changes moves the mark.
 */
package ru.drarelor.merchant.view.pages.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.utils.ReaderTypeConverter;
import ru.drarelor.merchant.utils.Settings;

public class ReaderArrayAdapter extends ArrayAdapter<ReaderType> {
    private LayoutInflater li;
    private Settings settings;
    /**
     * Same array as passed to super; rows index it directly by position.
     */
    private ReaderType[] objects;
    private TextView tv;
    private ImageView iv, sv;
    private View v;
    private int reader;

    public ReaderArrayAdapter(Context context, ReaderType[] objects) {
        super(context, R.layout.item_reader, objects);
        this.objects = objects;
        this.li = LayoutInflater.from(context);
        this.settings = new Settings(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        v = convertView;
        // A recycled row is reused, and only a null convertView inflates a new one.
        if (v == null) {
            v = this.li.inflate(R.layout.item_reader, null);
        }
        iv = (ImageView) v.findViewById(R.id.item_reader_image);
        iv.setImageResource(ReaderTypeConverter.image(objects[position]));
        iv.setContentDescription(objects[position].toString());

        tv = (TextView) v.findViewById(R.id.titleView);
        tv.setText(ReaderTypeConverter.label(objects[position]));

        reader = this.settings.getReaderType();

        sv = (ImageView) v.findViewById(R.id.item_reader_sign);
        // Matches when the stored int equals the type's value(); for example, a stored 2 marks
        // only the type whose value() is 2. The content descriptions let accessibility tools read
        // the state.
        if (reader == objects[position].value()) {
            sv.setImageResource(R.drawable.mark);
            sv.setContentDescription("selected");
        } else {
            sv.setImageResource(R.drawable.mark_sltd);
            sv.setContentDescription("not selected");
        }
        return v;
    }
}
