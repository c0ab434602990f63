/*
 * Static factories that build form rows in code and turn Setting objects into list items. The row
 * builders put a title and a value side by side in a horizontal LinearLayout, each with weight 1,
 * and add the bg_separator background when that drawable exists. The edit builders inflate input
 * layouts, then add a watcher, a hint and a length limit. fillTable, fillDoubleTable and
 * fillContainer pass each Setting to getView. getView picks a layout by SettingType, then wires
 * the widget with id textView according to its class, so that a tap updates the Setting and
 * reports it to the CheckedHandler.
 */
package ru.drarelor.merchant.view.components;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.settings.Setting;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.view.components.fields.NumberDecimalInput;
import ru.drarelor.merchant.view.pages.settings.CheckedHandler;

public class Builder {
    /**
     * getIdentifier returns 0 when no bg_separator drawable exists, so the background is set only
     * when the resource is found; both children use weight 1 and share the row width equally.
     */
    public static LinearLayout create(Context context, String title, String value, int gravity, int gravityValue, boolean separator, boolean isBold) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (separator) {
            int drawable = context.getResources().getIdentifier("bg_separator", "drawable", context.getApplicationInfo().packageName);
            if (drawable > 0) {
                linearLayout.setBackgroundResource(drawable);
            }
        }
        linearLayout.addView(createTitle(context, title, gravity));
        linearLayout.addView(createValue(context, value, gravityValue, isBold));
        return linearLayout;
    }

    /**
     * String.valueOf on a null Integer gives the text "null", not an empty value.
     */
    public static LinearLayout create(Context context, String title, Integer value, boolean isBold) {
        return create(context, title, String.valueOf(value), isBold);
    }

    /**
     * Both columns are right-aligned and the separator background is always requested.
     */
    public static LinearLayout create(Context context, String title, String value, boolean isBold) {
        return create(context, title, value, Gravity.RIGHT, Gravity.RIGHT, true, isBold);
    }

    public static View create(Context context, String value, TextWatcher textWatcher, int maxLength) {
        return createEditableValue(context, value, textWatcher, maxLength);
    }

    /**
     * isNumber picks the decimal-number input over the plain text field; the hint and the
     * maxLength limit are added afterwards.
     */
    public static View create(Context context, String value, String hint, boolean isNumber, TextWatcher textWatcher, int maxLength) {
        return createEditableValue(context, value, hint, isNumber, textWatcher, maxLength);
    }

    public static View create(Context context, String value, TextWatcher textWatcher) {
        return createEditableValue(context, value, textWatcher);
    }

    public static LinearLayout create(Context context, String title, Integer value, View.OnClickListener onClickListener) {
        return create(context, title, String.valueOf(value), onClickListener);
    }

    /**
     * Same row shape as create, but the value is an underlined link that runs onClickListener.
     */
    public static LinearLayout create(Context context, String title, String value, View.OnClickListener onClickListener) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int drawable = context.getResources().getIdentifier("bg_separator", "drawable", context.getApplicationInfo().packageName);
        if (drawable > 0) {
            linearLayout.setBackgroundResource(drawable);
        }
        linearLayout.addView(createTitle(context, title, Gravity.RIGHT));
        linearLayout.addView(createLinkedValue(context, value, onClickListener));
        return linearLayout;
    }

    /**
     * A row with a title and no value column.
     */
    public static LinearLayout create(Context context, String title) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int drawable = context.getResources().getIdentifier("bg_separator", "drawable", context.getApplicationInfo().packageName);
        if (drawable > 0) {
            linearLayout.setBackgroundResource(drawable);
        }
        linearLayout.addView(createTitle(context, title, Gravity.RIGHT));
        return linearLayout;
    }

    /**
     * Shows the value underlined like a link but passes no listener, so tapping it does nothing
     * here.
     */
    public static LinearLayout createContact(Context context, String title, String value) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int drawable = context.getResources().getIdentifier("bg_separator", "drawable", context.getApplicationInfo().packageName);
        if (drawable > 0) {
            linearLayout.setBackgroundResource(drawable);
        }
        linearLayout.addView(createTitle(context, title, Gravity.RIGHT));
        linearLayout.addView(createLinkedValue(context, value, null));
        return linearLayout;
    }

    /**
     * Activity is checked first because every Activity is also a ContextThemeWrapper; the second
     * branch casts the wrapper's base context to Activity. Because inflate is given layoutField as
     * its root, it attaches text_field there and returns layoutField itself rather than the new
     * view. Any other context returns a detached empty View.
     */
    public static View createSeparator(Context context, LinearLayout layoutField) {
        View separator = new View(context);
        if (context instanceof Activity) {
            separator = ((Activity) context).getLayoutInflater().inflate(R.layout.text_field, layoutField);
        } else if (context instanceof ContextThemeWrapper) {
            separator = ((Activity) ((ContextThemeWrapper) context).getBaseContext()).getLayoutInflater().inflate(R.layout.text_field, layoutField);
        }
        return separator;
    }

    /**
     * The title takes weight 1 of the row and has no left margin, so it starts at the row's edge.
     */
    private static View createTitle(Context context, String title, int gravity) {
        TextView textTitle = new TextView(context);
        LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        paramsLeft.setMargins(
                0, (int) context.getResources().getDimension(R.dimen.bg_padding_top_f),
                (int) context.getResources().getDimension(R.dimen.tab_padding_top),
                (int) context.getResources().getDimension(R.dimen.bg_padding_bottom_f));
        textTitle.setLayoutParams(paramsLeft);

        textTitle.setText(title);
        textTitle.setTextAppearance(context, R.style.TextTitleField);
        textTitle.setGravity(gravity);
        return textTitle;
    }

    private static View createValue(Context context, String value, boolean isBold) {
        return createValue(context, value, Gravity.RIGHT, isBold);
    }

    /**
     * The value has a left margin but no right margin, so it runs to the row's right edge; isBold
     * only switches the text style.
     */
    private static View createValue(Context context, String value, int gravity, boolean isBold) {
        TextView textValue = new TextView(context);
        textValue.setText(value);

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        paramsRight.setMargins(
                (int) context.getResources().getDimension(R.dimen.bg_padding_left_f),
                (int) context.getResources().getDimension(R.dimen.bg_padding_top_f),
                0,
                (int) context.getResources().getDimension(R.dimen.bg_padding_bottom_f));
        textValue.setLayoutParams(paramsRight);

        if (isBold) {
            textValue.setTextAppearance(context, R.style.TextBoldValueField);
        } else {
            textValue.setTextAppearance(context, R.style.TextValueField);
        }

        textValue.setGravity(gravity);
        return textValue;
    }

    /**
     * The value is wrapped in <u> tags and parsed as HTML, so any markup characters inside value
     * are treated as HTML too.
     */
    private static View createLinkedValue(Context context, String value, View.OnClickListener onClickListener) {
        TextView textValue = new TextView(context);

        textValue.setText(Html.fromHtml("<u>" + value + "</u>"));

        if (onClickListener != null) {
            textValue.setOnClickListener(onClickListener);
        }

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        paramsRight.setMargins(
                (int) context.getResources().getDimension(R.dimen.bg_padding_left_f),
                (int) context.getResources().getDimension(R.dimen.bg_padding_top_f),
                (int) context.getResources().getDimension(R.dimen.bg_padding_right_f),
                (int) context.getResources().getDimension(R.dimen.bg_padding_bottom_f));
        textValue.setLayoutParams(paramsRight);

        textValue.setTextAppearance(context, R.style.TextLinkField);

        textValue.setGravity(Gravity.RIGHT);
        return textValue;
    }

    /**
     * Inflating with a null root gives the view no layout params, which is why they are built
     * here; the Activity cast requires an Activity context.
     */
    private static View createEditableNumber(Context context, String value, TextWatcher textWatcher) {
        NumberDecimalInput textValue = (NumberDecimalInput) ((Activity) context).getLayoutInflater().inflate(R.layout.number_decimal_input, null);

        textValue.setText(value);

        if (textWatcher != null) {
            textValue.addTextChangedListener(textWatcher);
        }

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        paramsRight.setMargins(
                (int) context.getResources().getDimension(R.dimen.bg_padding_left_f),
                (int) context.getResources().getDimension(R.dimen.bg_padding_top_f),
                (int) context.getResources().getDimension(R.dimen.bg_padding_right_f),
                (int) context.getResources().getDimension(R.dimen.bg_padding_bottom_f));
        textValue.setLayoutParams(paramsRight);

        // Each new field requests focus as it is built, so among fields built one after another
        // the last one asks last.
        textValue.requestFocus();
        return textValue;
    }

    /**
     * Same steps as the number field but with the edit_text layout, cast to EditText.
     */
    private static View createEditableValue(Context context, String value, TextWatcher textWatcher) {
        EditText textValue = (EditText) ((Activity) context).getLayoutInflater().inflate(R.layout.edit_text, null);

        textValue.setText(value);

        if (textWatcher != null) {
            textValue.addTextChangedListener(textWatcher);
        }

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        paramsRight.setMargins(
                (int) context.getResources().getDimension(R.dimen.bg_padding_left_f),
                (int) context.getResources().getDimension(R.dimen.bg_padding_top_f),
                (int) context.getResources().getDimension(R.dimen.bg_padding_right_f),
                (int) context.getResources().getDimension(R.dimen.bg_padding_bottom_f));
        textValue.setLayoutParams(paramsRight);

        textValue.requestFocus();
        return textValue;
    }

    /**
     * setFilters replaces every filter already set on the field, so only the length limit remains.
     */
    private static View createEditableValue(Context context, String value, TextWatcher textWatcher, int maxLength) {
        View textValue = createEditableValue(context, value, textWatcher);
        if (textValue instanceof EditText) {
            ((EditText) textValue).setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
        }
        return textValue;
    }

    /**
     * The hint and length limit are applied only when the chosen view is an EditText.
     */
    private static View createEditableValue(Context context, String value, String hint, boolean isNumber, TextWatcher textWatcher, int maxLength) {
        View textValue = null;
        if (isNumber) {
            textValue = createEditableNumber(context, value, textWatcher);
        } else {
            textValue = createEditableValue(context, value, textWatcher);
        }
        if (textValue instanceof EditText) {
            EditText editText = (EditText) textValue;
            editText.setHint(hint);
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
        }
        return textValue;
    }

    /**
     * Weight 0 keeps the image at its own size, and it sits below a small top margin.
     */
    public static View createImage(Context context, int img) {
        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
        paramsRight.setMargins(0, (int) context.getResources().getDimension(R.dimen.bg_padding_small), 0, 0);
        image.setLayoutParams(paramsRight);
        // Gravity is set after setLayoutParams, but it is the same params object, so it still
        // applies when the row is laid out.
        paramsRight.gravity = Gravity.RIGHT;
        image.setImageResource(img);
        return image;
    }

    /**
     * One Setting per row; each item stretches with weight 1, while rows use weight 0 and do not
     * share extra table height.
     */
    public static void fillTable(List<Setting> settings, TableLayout items, final Activity parent,  final CheckedHandler checkedHandler) {
        for (int i = 0; i < settings.size(); i++) {
            final Setting setting = settings.get(i);
            TableRow row = new TableRow(parent);

            View view = getView(setting, parent, parent.getLayoutInflater(), checkedHandler);

            row.addView(view);

            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1f);
            view.setLayoutParams(lp);

            items.addView(row, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT, 0f));
        }
    }

    /**
     * Items are added one after another without explicit layout params, so the container's
     * defaults apply.
     */
    public static void fillContainer(List<Setting> settings, LinearLayout container, final Activity parent,  final CheckedHandler checkedHandler) {
        for (int i = 0; i < settings.size(); i++) {
            final Setting setting = settings.get(i);

            View view = getView(setting, parent, parent.getLayoutInflater(), checkedHandler);

            container.addView(view);
        }
    }

    /**
     * Each pass places two settings in one row, because ++i also uses the next index; five
     * settings give rows (0,1), (2,3) and (4, filler).
     */
    public static void fillDoubleTable(List<Setting> settings, TableLayout items, final Activity parent, final CheckedHandler checkedHandler) {
        for (int i = 0; i < settings.size(); i++) {
            final Setting setting = settings.get(i);
            TableRow row = new TableRow(parent);

            View view = getView(setting, parent, parent.getLayoutInflater(), checkedHandler);

            row.addView(view);

            // Zero width with equal weights splits the row into two halves
            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.WRAP_CONTENT, 1f);
            view.setLayoutParams(lp);

            View view2;

            if (i + 1 < settings.size()) {
                final Setting setting2 = settings.get(++i);
                view2 = getView(setting2, parent, parent.getLayoutInflater(), checkedHandler);
            } else {
                // An empty LinearLayout fills the second half when the count is odd, so the last
                // item still takes only half the row.
                view2 = new LinearLayout(parent);
            }

            row.addView(view2);
            // Both views share one params object, so both get zero width and weight 1.
            view2.setLayoutParams(lp);

            items.addView(row, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Builds the view for one Setting. The branch chain fixes the layout from setting.type, and
     * any type not listed gets item_text. The section after the chain then fills whichever widgets
     * that layout happens to hold.
     */
    public static View getView(final Setting setting, final Activity parent, final LayoutInflater inflater, final CheckedHandler checkedHandler) {
        View view;

        // These five types show as a checkbox item.
        if (SettingType.save_desc.equals(setting.type)
                || SettingType.print_terminal_receipt.equals(setting.type)
                || SettingType.lock_screen.equals(setting.type)
                || SettingType.use_cash_register.equals(setting.type)
                || SettingType.cash_payment.equals(setting.type)
                ) {
            view = inflater.inflate(R.layout.item_checkbox, null, false);
        } else if (SettingType.ofd_status.equals(setting.type)
                || SettingType.delayed_signature_status.equals(setting.type)
                || SettingType.off_line_mode_status.equals(setting.type)
                ) {
            view = inflater.inflate(R.layout.item_info, null, false);
        } else if (SettingType.battery_level.equals(setting.type)) {
            view = inflater.inflate(R.layout.item_battery_level, null, false);
        } else if (SettingType.device_info.equals(setting.type)) {
            view = inflater.inflate(R.layout.item_device_info, null, false);
        } else if (SettingType.duplicate_receipt_email.equals(setting.type)) {
            // Tapping the button saves the field text into setting.desc only when the setting is
            // checked. It then reports to the handler, but it does not change setting.checked
            // itself.
            view = inflater.inflate(R.layout.item_duplicate_email, null, false);
            Button button = (Button) view.findViewById(R.id.btnEdit);
            final View itemView = view;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText emailField = (EditText) itemView.findViewById(R.id.email4Receipt);
                    if (setting.checked) {
                        setting.desc = emailField.getText().toString();
                    }
                    if (checkedHandler != null) {
                        checkedHandler.Check(setting);
                    }
                }
                }
            );
            // The field opens holding desc and can be edited only while the setting is checked;
            // the button reads save when checked and edit otherwise.
            EditText emailField = (EditText) view.findViewById(R.id.email4Receipt);
            emailField.setText(setting.desc);
            emailField.setEnabled(setting.checked);
            button.setText( setting.checked ? parent.getString(R.string.save) : parent.getString(R.string.edit) );
        } else {
            view = inflater.inflate(R.layout.item_text, null, false);
        }

        if (view != null) {
            // CheckBox and ToggleButton are subclasses of Button, and Button of TextView, so the
            // instanceof tests must go from most specific to least or the general branches would
            // catch them first.
            View textView = view.findViewById(R.id.textView);

            if (textView instanceof CheckBox) {
                CheckBox button = (CheckBox) textView;
                button.setText(setting.title);
                button.setChecked(setting.checked);
                button.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           // The click has already flipped the box, so isChecked
                                           // gives the new state, which is copied into the Setting
                                           // before the handler runs.
                                           setting.checked = ((CheckBox) view).isChecked();
                                           if (checkedHandler != null) {
                                               checkedHandler.Check(setting);
                                           }
                                       }
                                   }
                );
            } else if (textView instanceof ToggleButton) {

                ToggleButton tb = (ToggleButton) textView;
                tb.setChecked(setting.checked);

                tb.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               setting.checked = ((ToggleButton) view).isChecked();
                                               if (checkedHandler != null) {
                                                   checkedHandler.Check(setting);
                                               }
                                           }
                                       }
                );

                // A toggle has no title of its own, so the title goes to a separate textViewTitle
                // view found by name; getIdentifier returns 0 when no such id exists.
                int textViewTitleId = view.getResources().getIdentifier("textViewTitle", "id", view.getContext().getPackageName());
                if (textViewTitleId > 0) {
                    TextView tv = (TextView) view.findViewById(textViewTitleId);
                    tv.setText(setting.title);
                }
            }
            else if (textView instanceof Button) {
                // A plain button keeps no state; it only reports the Setting to the handler.
                Button button = (Button) textView;
                button.setText(setting.title);
                button.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  if (checkedHandler != null) {
                                                      checkedHandler.Check(setting);
                                                  }
                                              }
                                          }
                );
            } else if (textView instanceof TextView) {
                ((TextView) textView).setText(setting.title);
            }

            // Layouts that hold address or name views get the setting's desc and name; the others
            // skip these steps.
            if (view.findViewById(R.id.address) != null) {
                ((TextView) view.findViewById(R.id.address)).setText(setting.desc);
            }

            if (view.findViewById(R.id.name) != null) {
                ((TextView) view.findViewById(R.id.name)).setText(setting.name);
            }
        }

        return view;
    }
}
