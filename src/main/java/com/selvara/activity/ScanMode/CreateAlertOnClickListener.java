/*
 * Bridges a dialog button press to the scan mode. The five text fields and the context are
 * captured at construction. On a click they are passed, with the dialog and button id, to the
 * mode's alert-creation handler, so the fields are read when the button is pressed.
 */
package com.selvara.activity.ScanMode;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public final class CreateAlertOnClickListener implements DialogInterface.OnClickListener {


    public final BaseScanMode mode;
    public final EditText editText1;
    public final EditText editText2;
    public final EditText editText3;
    public final EditText editText4;
    public final EditText editText5;
    public final Context context;


    public CreateAlertOnClickListener(BaseScanMode mode, EditText editText1, EditText editText2, EditText editText3, EditText editText4, EditText editText5, Context context) {
        this.mode = mode;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.editText5 = editText5;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Which is forwarded unchanged, so the mode's handler decides how each dialog button is
        // treated.
        this.mode.onCreateAlertClick(this.editText1, this.editText2, this.editText3, this.editText4, this.editText5, this.context, dialog, which);
    }
}
