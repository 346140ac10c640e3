/*
 * Deletes files from a directory under external storage unless a file's name matches an image
 * recorded in preferences. A kept name is the Java hashCode of a stored image value followed by
 * ".png". For each file, the start image, the bottom image, the icon and selectedIcon of every
 * main-image entry, and every welcome-image string are compared. Only files that match none of
 * them are deleted.
 */
package com.f321.shop.App;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    public static void deleteSD(Context context) {
        File sdfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Contants.SD_path);
        // A missing directory means nothing to prune; a path that is not a readable directory lists
        // nothing either.
        if (sdfile.exists()) {

            SharedPreUtils sp = new SharedPreUtils(context);
            File[] ff = sdfile.listFiles();
            // listFiles returns null when the directory cannot be listed, so an empty array stands
            // in for it.
            for (File f : ff == null ? new File[0] : ff) {
                boolean flag = false;
                // Preferences are read again for every file, so each file is checked against the
                // current stored values.
                String sp_startImage = sp.getString(Contants.sp_startImage, "");
                // A hashCode can be negative, so a stored value hashing to -12345 keeps
                // "-12345.png".
                if (f.getName().equals(sp_startImage.hashCode() + ".png")){
                    flag = true;
                }
                String sp_main_image_bottom = sp.getString(Contants.sp_main_image_bottom, "");
                if (f.getName().equals(sp_main_image_bottom.hashCode() + ".png")){
                    flag = true;
                }
                // The "[]" default parses to an empty array, so with nothing stored no icon
                // matches.
                String sp_main_image = sp.getString(Contants.sp_main_image, "[]");
                try {
                    JSONArray arr=new JSONArray(sp_main_image);
                    for (int i = 0; i < arr.length(); i++) {
                        // A missing "icon" or "selectedIcon" key throws JSONException, which ends
                        // the scan of the remaining entries for this file.
                        JSONObject jso = (JSONObject) arr.get(i);
                        if (f.getName().equals(jso.get("icon").hashCode() + ".png")){
                            flag = true;
                        }
                        if (f.getName().equals(jso.get("selectedIcon").hashCode() + ".png")){
                            flag = true;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String sp_welcomeImageZ_list = sp.getString(Contants.sp_welcomeImageZ_list, "");
                // An empty string is skipped because parsing it as a JSONArray would throw.
                if (sp_welcomeImageZ_list.length() > 0) {
                    try {
                        JSONArray arr = new JSONArray(sp_welcomeImageZ_list);
                        for (int i = 0; i < arr.length(); i++) {
                            String img = (String) arr.get(i);
                            if (f.getName().equals(img.hashCode() + ".png")) {
                                flag = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (!flag) {
                    f.delete();
                }
            }
        }
    }
}
