/*
 * Sets the top bar title and configures two optional status buttons found by resource name, so
 * layouts without them are skipped. The emergency mode button is shown whenever the app is not in
 * standard mode; the OFD button is shown when OFD is both available and required and registration
 * is still pending. Each button shows a long notification on click.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.app.AppMode;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.utils.OFDStatusConverter;
import ru.drarelor.merchant.utils.Settings;

public class ViewBuilder {

	public static void updateTitle(TextView capView, final Activity activity, String title, Settings settings) {
		int id;
		// A null view or title leaves the current text as it is.
		if (capView != null && title != null) {
			capView.setText(title);
		}
		
		// emergency mode
		id = activity.getResources().getIdentifier("btnMode", "id", activity.getPackageName());
		// getIdentifier returns 0 for an unknown name, and the view may be absent from this
		// layout, so both checks are needed.
		if (id > 0 && activity.findViewById(id) != null) {
			AppMode appMode = ((IApp)activity.getApplication()).getCurrentMode();
			Logger.log("AppMode " + appMode);
			activity.findViewById(id).setVisibility(AppMode.standard.equals(appMode)?View.GONE:View.VISIBLE);
			activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Notify.showLong(activity, activity.getString(R.string.app_running_id_emergency_mode));
                }
            });
		}
		
		// ofd
		id = activity.getResources().getIdentifier("btnOfd", "id", activity.getPackageName());
		if (id > 0 && activity.findViewById(id) != null) {
			// The status is read once here, so a later click shows the caption for this status
			// even if settings have changed since.
			final OFDStatus status = settings.getOFDRegStatus();
			// Visible only when both ofd_available and ofd_required are true and the status is
			// neither NOT_REQUIRED nor REGISTERED; any other combination hides the button.
			activity.findViewById(id).setVisibility(
					!(activity.getResources().getBoolean(R.bool.ofd_available) && activity.getResources().getBoolean(R.bool.ofd_required)
						&& OFDStatus.NOT_REQUIRED!=status && OFDStatus.REGISTERED!=status
					)?View.GONE:View.VISIBLE);
			activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Notify.showLong(activity, OFDStatusConverter.getCaption(activity, status));
                }
            });
		}
	}

}
