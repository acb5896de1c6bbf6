/*
 * Lets the user switch between English and Arabic and applies the choice. showLanguageDialog
 * preselects the current language. On OK, a different choice is saved, NortaRa's languageChanged
 * is set, and applyLanguage runs. applyLanguage stores the locale settings, updates NortaRa, and
 * then either opens ActivityLogin or recreates the current activity. The saved language is the
 * display name from getLanguageNames, so the checks against "english" match only the first entry.
 */
package com.nortara.mobileclient.language;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.activity.ActivityLogin;
import com.nortara.mobileclient.settings.PreferenceStore;

public class LanguageHelper {

    public static boolean isCurrentLanguage(String text, Context c){
        // The comparison ignores case, and the stored name defaults to "English".
        return text.equalsIgnoreCase(getCurrentLanguage(c));
    }
    public static CharSequence[] getLanguageNames(){
        // The order matters: the dialog's checked position is used as an index into this array,
        // with 0 for English and 1 for Arabic.
        return new CharSequence[]{"English", "العربية"};
    }

    public static String getCurrentLanguage(Context c){
        return PreferenceStore.getInstance().getLanguage(c);
    }

    public static void showLanguageDialog(final Context context, final boolean openLogin){
        int current = 0;
        // Any stored language other than English preselects index 1.
        if(!getCurrentLanguage(context).equalsIgnoreCase("english")){
            current = 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.selectLanguage));
        // No item listener is given, so the selection is read only when OK is pressed.
        builder.setSingleChoiceItems(getLanguageNames(), current, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // One item is always preselected, so a position is checked when OK is pressed.
                int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                String text =  LanguageHelper.getLanguageNames()[selected].toString();
                if(!isCurrentLanguage(text, context)){
                    saveLanguage(text, context);
                    // languageChanged is set before the activity is restarted or recreated.
                    NortaRa.getInstance().languageChanged= true;

                    if(!text.equalsIgnoreCase("english")){
                        applyLanguage(true, context, openLogin);
                    }else{
                        applyLanguage(false, context, openLogin);
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * The locale flag stops the same language from being applied twice: if the flag already
     * matches isArabic, the method returns without touching the preferences or the activity.
     * context is cast to Activity so it can be finished or recreated.
     */
    public static void applyLanguage(boolean isArabic, Context context, boolean needsLogin){
        if(isArabic){
            if (PreferenceStore.getInstance().getLocaleFlag(context))  return;
            PreferenceStore.getInstance().setLocaleFlag(true, context);
            PreferenceStore.getInstance().setLocale(true, context);
            NortaRa.getInstance().setArabic(true);
            if (needsLogin){
                Intent i = new Intent(context, ActivityLogin.class);
                context.startActivity(i);
                ((Activity)context).finish();
            }
            else
                ((Activity) context).recreate();
        } else  {
            if (!PreferenceStore.getInstance().getLocaleFlag(context))  return;
            PreferenceStore.getInstance().setLocaleFlag(false, context);
            PreferenceStore.getInstance().setLocale(false, context);
            NortaRa.getInstance().setArabic(false);
            if (needsLogin){
                Intent i = new Intent(context, ActivityLogin.class);
                context.startActivity(i);
                ((Activity)context).finish();
            }
            else
                ((Activity) context).recreate();
        }
    }

    public static void saveLanguage(String text, Context c){
        PreferenceStore.getInstance().setLanguage(text, c);
    }
}
