/*
 * A DialogFragment subclass that adds no fields, layout or behavior.
 */
package com.tencent.tmgp.ztxy.view;

import androidx.fragment.app.DialogFragment;

public class LoadingDialogFra extends DialogFragment {

}
