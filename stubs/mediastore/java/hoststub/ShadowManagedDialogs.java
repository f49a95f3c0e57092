/*
 * Stand-in for the phone's managed dialogs of an Activity. Robolectric's own ShadowActivity builds a
 * dialog shown with showDialog(id, args) through onCreateDialog(id) (dropping args, so screens that
 * override onCreateDialog(id, args) get no dialog) and lets removeDialog(id) leave the dialog on
 * screen. This shadow runs the platform's own Activity code for the four calls instead:
 * onCreateDialog(id, args), onPrepareDialog, show; dismissDialog dismisses; removeDialog dismisses
 * and forgets. Register it with @Config(shadows = ShadowManagedDialogs.class) or in
 * robolectric.properties (shadows=hoststub.ShadowManagedDialogs).
 */
package hoststub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected void showDialog(int id) {
		reflector(Platform.class, activity).showDialog(id);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Platform.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Platform.class, activity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(Platform.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface Platform {
		@Direct
		void showDialog(int id);

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
