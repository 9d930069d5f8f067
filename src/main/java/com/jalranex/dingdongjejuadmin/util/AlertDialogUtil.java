/*
 * Shows framework AlertDialogs in three forms: a one-button notice, the same notice with a
 * caller-supplied listener, and yes/no prompts with Korean labels. Every method builds and shows
 * its dialog at once and returns nothing, so callers react only through the listeners. The context
 * passed in must be able to show a window, such as an Activity.
 */
package com.jalranex.dingdongjejuadmin.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

@SuppressLint( "InlinedApi" )
public class AlertDialogUtil
{
    /**
     * Description		: 버튼 하나로 닫히는 간단한 다이얼로그
     * @param context
     * @param msg
     * @param btnText
     */

    @SuppressLint( "NewApi" )
    public static void simpleDialogShow( Context context, String msg, String btnText )
    {
        // Both branches build the same dialog, so the behavior does not depend on API level.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            // Not cancelable, so back or an outside tap can't close it; only the button, which
            // dismisses, does.
            new AlertDialog.Builder( context )
                    .setMessage( msg )
                    .setNeutralButton( btnText, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            dialog.dismiss();
                        }
                    } )
                    .setCancelable( false )
                    .show();
        }
        else
        {
            new AlertDialog.Builder( context )
                    .setMessage( msg )
                    .setNeutralButton( btnText, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            dialog.dismiss();
                        }
                    } )
                    .setCancelable( false )
                    .show();
        }
    }
    /**
     * Description		: 버튼 리스너를 지정하는 간단한 다이얼로그
     * @param context
     * @param msg
     * @param btnText
     * @param listener
     */
    @SuppressLint( "NewApi" )
    public static void simpleDialogShow( Context context, String msg, String btnText, DialogInterface.OnClickListener listener )
    {
        // The framework closes the dialog when the button is clicked; the listener only adds work,
        // and a null listener just closes it.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            new AlertDialog.Builder( context )
                    .setMessage( msg )
                    .setNeutralButton( btnText, listener )
                    .setCancelable( false )
                    .show();
        }
        else
        {
            new AlertDialog.Builder( context )
                    .setMessage( msg )
                    .setNeutralButton( btnText,  listener )
                    .setCancelable( false )
                    .show();
        }
    }
    /**
     * Description		: 예 / 아니오 선택 다이얼로그
     * @param context
     * @param introduceSTR
     * @param cancelable
     * @param positiveListener
     * @param negativeListener
     */

    @SuppressLint( "NewApi" )
    public static void DialogBuilerShow(Context context, String introduceSTR, boolean cancelable, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
        AlertDialog.Builder alertDialog = null;

        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            alertDialog = new AlertDialog.Builder( context);
        }
        else
        {
            alertDialog = new AlertDialog.Builder( context);
        }

        alertDialog.setMessage( introduceSTR );
        // The positive button reads "예" (yes) and runs positiveListener; the negative button reads
        // "아니오" (no) and runs negativeListener.
        alertDialog.setPositiveButton("예",positiveListener );
        alertDialog.setNegativeButton( "아니오",negativeListener );
        // When cancelable is true, the dialog can close without either listener running.
        alertDialog.setCancelable( cancelable );

        alertDialog.show();
    }

    /**
     * The same yes/no prompt, with introduceSTR as the title and messageStr as the body.
     */
    public static void DialogBuilerShow(Context context, String introduceSTR,String messageStr, boolean cancelable, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
        AlertDialog.Builder alertDialog = null;

        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            alertDialog = new AlertDialog.Builder( context);
        }
        else
        {
            alertDialog = new AlertDialog.Builder( context);
        }

        alertDialog.setTitle( introduceSTR );
        alertDialog.setMessage( messageStr );
        // The slots are swapped: the positive slot shows "아니요" and runs negativeListener, and the
        // negative slot shows "예" and runs positiveListener, so each listener still matches its
        // label while the framework places the buttons by slot.
        alertDialog.setPositiveButton("아니요",negativeListener );
        alertDialog.setNegativeButton( "예",positiveListener );
        alertDialog.setCancelable( cancelable );

        alertDialog.show();
    }

    /**
     * Single-message version of the swapped-slot yes/no prompt.
     */
    @SuppressLint( "NewApi" )
    public static void DialogBuilerShow(Context context, String messageStr, boolean cancelable, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,int AlertdDialogTheme)
    {
        AlertDialog.Builder alertDialog = null;

        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            alertDialog = new AlertDialog.Builder( context);
        }
        else
        {
            alertDialog = new AlertDialog.Builder( context);
        }

        alertDialog.setMessage( messageStr );
        alertDialog.setPositiveButton("아니요",negativeListener );
        alertDialog.setNegativeButton( "예",positiveListener );
        alertDialog.setCancelable( cancelable );

        alertDialog.show();
    }
}
