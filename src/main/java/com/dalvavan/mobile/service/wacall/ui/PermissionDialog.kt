/*
 * Shows a two-button alert whose message is read from the bundle under PERMISSION_DIALOG_MSG, and
 * sends both button clicks to one caller-supplied listener.
 */
package com.dalvavan.mobile.service.wacall.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.dalvavan.mobile.R

class PermissionDialog(private val mContext: Context) {
    fun showDialog(bundle: Bundle?, onClickListener: DialogInterface.OnClickListener) {
        // A null bundle shows nothing, and the listener is never called.
        if (bundle != null) {
            val permissionDialog = AlertDialog
                .Builder(mContext)
                .setMessage(bundle.getString(PERMISSION_DIALOG_MSG))

            // Both buttons pass the listener the button id, for example BUTTON_NEGATIVE for
            // cancel, so one handler can tell them apart.
            permissionDialog.setNegativeButton(
                mContext.resources.getString(R.string.cancel)
            ) { dialog, id -> onClickListener.onClick(dialog, id) }
                .setPositiveButton(
                    mContext.resources.getString(R.string.ok)
                ) { dialog, id -> onClickListener.onClick(dialog, id) }

            permissionDialog.show()

        }
    }

    companion object {

        /**
         * Callers put the message string under this key.
         */
        const val PERMISSION_DIALOG_MSG = "permission_dialog_msg"

    }
}
