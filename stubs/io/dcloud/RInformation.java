// Stand-in for a class of the web-app runtime that hosts this code (io.dcloud), which no registry
// serves; a host program, not rebuilt: only the members that this project calls.
package io.dcloud;

/** The runtime's resource ids; the stand-in points them at framework resources. */
public class RInformation {
    public static int ACTS_STYLE_ActionSheetStyleIOS7 = android.R.style.Theme_DeviceDefault_Light_Dialog;
    public static int DRAWABLE_ICON = android.R.drawable.sym_def_app_icon;
}
