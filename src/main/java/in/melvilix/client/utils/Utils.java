/*
 * Static UI and device helpers: detecting whether another app's activity is on top, showing a
 * short white-text snackbar with a toast fallback, loading an image URL with Glide, an SDK-level
 * check, and two amount validators. Both validators accept amounts from 1 to 99999 inclusive. They
 * differ only in reporting a failure on an EditText or in a toast.
 */
package in.melvilix.client.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import in.melvilix.client.R;

import java.util.List;

public class Utils {
    /**
     * Reads only the top task from ActivityManager. Returns true when that task's top activity
     * belongs to another package, and false when no task is returned or this app is on top.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    public static void snackBarShowShort(final View view, final String msg) {
        if (view == null || msg == null) {
            return;
        }
        // Declared outside the try so the toast fallback in the catch block can use it.
        Context context = null;
        if (view.getContext() != null) {
            context = view.getContext();

        } else {
            return;
        }
        try {
            final Snackbar sn = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
            View v = sn.getView();
            // Looked up by the design library's snackbar_text id; if it is absent, the text keeps
            // its default colour.
            TextView tv = v.findViewById(R.id.snackbar_text);
            if (tv != null) {
                tv.setTextColor(Color.WHITE);
            }
            sn.show();
        } catch (NullPointerException exception) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }


    public static void loadImage(Context context, ImageView targerImageView, String url, @DrawableRes int placeholderImage) {
        // A null or empty URL skips loading entirely, so the view keeps whatever image it already
        // had.
        if (!TextUtils.isEmpty(url))
            Glide.with(context).load(url).placeholder(placeholderImage).into(targerImageView);
    }


    public static boolean isJellybean() {
        // True for API 18 (JELLY_BEAN_MR2) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: empty, below 1, above 99999. For example, "0.5" fails the lower bound,
     * "100000" fails the upper bound, and "99999" passes. Each failure shows the given drawable on
     * the right and sets an error message. Success removes the right drawable. Non-numeric text
     * makes parseDouble throw NumberFormatException.
     */
    public static boolean isValidAmount(EditText editText, CharSequence target, int errorDrawable) {



        if (TextUtils.isEmpty(target)) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, errorDrawable, 0);
            editText.setError("Required");
            return false;
        }

        if (Double.parseDouble(target.toString()) < 1) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, errorDrawable, 0);
            editText.setError("Amount cannot be less than INR 1");
            return false;
        }
        if (Double.parseDouble(target.toString()) > 99999) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, errorDrawable, 0);
            editText.setError("Amount cannot be greater than INR 99,999");
            return false;
        }

        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        return true;
    }

    /**
     * Applies the same three checks as the EditText version but reports each failure in a short
     * toast.
     */
    public static boolean isValidAmount(Context context, CharSequence target) {


        if (TextUtils.isEmpty(target)) {
            Toast.makeText(context, "Amount Required", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (Double.parseDouble(target.toString()) < 1) {
            Toast.makeText(context, "Amount cannot be less than INR 1", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (Double.parseDouble(target.toString()) > 99999) {
            Toast.makeText(context, "Amount cannot be greater than INR 99,999", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
