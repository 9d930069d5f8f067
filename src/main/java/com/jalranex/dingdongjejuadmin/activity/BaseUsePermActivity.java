/*
 * Base activity that screens extend to check and request the record-audio, external-storage and
 * camera runtime permissions, and to react to the user's answer. allPermissionCheck handles all
 * three and bothPermissionCheck handles storage and camera: each first tests what is granted. If
 * the system says a rationale is due, they explain it in a dialog and then request only what is
 * still missing; otherwise they request the whole set at once. The request code used selects a
 * branch of onRequestPermissionsResult, which offers to open the app's settings screen through
 * applicationSettingDialogShow while something stays denied. The isTake methods only report the
 * current grant state and never prompt.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.CUtil;

import java.util.Locale;

public class BaseUsePermActivity extends AppCompatActivity {
    /**
     * Set in onCreate so the anonymous dialog listeners can pass the activity itself to permission
     * and toast calls; inside those listeners "this" is the listener. It stays null until onCreate
     * runs.
     */
    private Activity mActivity = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Remote WebView debugging is turned on only on API 19 or newer, where this static call
        // exists, and only when the installed build carries the debuggable flag. The setting
        // applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Does nothing when all three permissions are already granted. The caller's requestCode is
     * passed unchanged to both request paths below, so it decides which branch of
     * onRequestPermissionsResult handles the answer.
     */
    public void allPermissionCheck(final int requestCode) {
        String[] permission;
        boolean isRecordAudio, isWriteExternalStorage, isUseCamera;
        boolean permissionRecordAudio = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            permissionRecordAudio = true;
        }
        boolean permissionWriteExternalStorage = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionWriteExternalStorage = true;
        }

        boolean permissionUseCamera = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionUseCamera = true;
        }

        // shouldShowRequestPermissionRationale is true for a permission the user denied earlier
        // without choosing not to be asked again. It is false for a permission that was never
        // asked, is permanently blocked, or is granted.
        if (!permissionRecordAudio || !permissionWriteExternalStorage || !permissionUseCamera) {
            isRecordAudio = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
            isWriteExternalStorage = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            isUseCamera = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

            // At least one denied permission needs an explanation, so a dialog names those
            // permissions before any request is sent.
            if ((isRecordAudio || isWriteExternalStorage || isUseCamera)) {
                //permission one of...
                //intr dialog
                String permNameAudio = "<" + getString(R.string.cmm_word_audio) + ">";
                String permNameStorage = "<" + getString(R.string.cmm_word_external_storage) + ">";
                String permNameCamera = "<" + getString(R.string.cmm_word_camera) + ">";
                String permNameString = "";
                String infoAudio = getString(R.string.cmm_msg_request_record_audio);
                String infoWriteStorage = getString(R.string.cmm_msg_request_perm_exteranl_storage);
                String infoUseCamera = getString(R.string.cmm_msg_request_use_camera);
                StringBuilder intrMessageStrings = new StringBuilder();

                if (isRecordAudio) {
                    permNameString = permNameAudio;
                    intrMessageStrings.append(infoAudio);
                }

                if (isWriteExternalStorage) {
                    // The separator is added only after the first name. With audio and storage
                    // flagged, the result is the audio word and the storage word, each in angle
                    // brackets, joined by a comma and a space.
                    permNameString = permNameString.isEmpty() ? permNameStorage : permNameString.concat(", ").concat(permNameStorage);
                    // The explanation texts are collected separately from the names and appear
                    // only in the toast shown when the user declines.
                    intrMessageStrings.append(infoWriteStorage).append(" ,");
                }

                if (isUseCamera) {
                    permNameString = permNameString.isEmpty() ? permNameCamera : permNameString.concat(", ").concat(permNameCamera);
                    intrMessageStrings.append(infoUseCamera).append(" ,");
                }

                // The message is the app name in single quotes, followed by the localized request
                // template with the joined names substituted for its format argument.
                String permIntrString = "'" + getString(R.string.app_name) + "'" + String.format(Locale.getDefault(), getString(R.string.cmm_msg_request_main_permissions), permNameString);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.cmm_word_intr_perm)).setMessage(permIntrString);
                builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Grant state is read again at click time, so a permission granted while
                        // the dialog was open is not requested twice. This collects every
                        // permission still missing, not only the ones named in the dialog.
                        int requestPermCount = 0;
                        final int REQUEST_PERMISSION_LENGTH = 3;
                        String[] tempPermStrings = new String[REQUEST_PERMISSION_LENGTH];
                        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            requestPermCount += 1;
                            tempPermStrings[0] = Manifest.permission.RECORD_AUDIO;
                        }

                        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermCount += 1;
                            // Each missing permission takes the first free slot, which keeps the
                            // array packed from index 0. For example, with audio granted and
                            // storage and camera denied, storage lands in slot 0, camera in slot
                            // 1, and the count is 2.
                            if (tempPermStrings[0] == null) {
                                tempPermStrings[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            } else if (tempPermStrings[1] == null) {
                                tempPermStrings[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            }
                        }

                        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermCount += 1;
                            if (tempPermStrings[0] == null) {
                                tempPermStrings[0] = Manifest.permission.CAMERA;
                            } else if (tempPermStrings[1] == null) {
                                tempPermStrings[1] = Manifest.permission.CAMERA;
                            } else if (tempPermStrings[2] == null) {
                                tempPermStrings[2] = Manifest.permission.CAMERA;
                            }
                        }

                        // Copying the first requestPermCount slots gives an array with no null
                        // entries, such as [storage, camera] in the example above.
                        String[] permStrings = new String[requestPermCount];
                        for (int i = 0; i < permStrings.length; ++i) {
                            permStrings[i] = tempPermStrings[i];
                        }
                        ActivityCompat.requestPermissions(mActivity, permStrings, requestCode);
                    }
                }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining sends no request; the collected explanation texts are shown as
                        // a toast instead.
                        CUtil.toast(mActivity, intrMessageStrings.toString());
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            } else {
                //main request permission
                permission = new String[3];
                // With no rationale due, which covers a first request and permanently blocked
                // permissions, all three are requested even if some are already granted. The
                // system still returns a result for each one.
                permission[0] = Manifest.permission.RECORD_AUDIO;
                permission[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permission[2] = Manifest.permission.CAMERA;
                ActivityCompat.requestPermissions(this, permission, requestCode);
            }
        }
    }

    /**
     * Follows the same flow as allPermissionCheck, limited to storage and camera and using fixed
     * codes. The dialog path requests with REQUEST_CODE_PERMISSION_BOTH and the direct path with
     * REQUEST_CODE_PERMISSION_INIT, so the two paths reach different branches of
     * onRequestPermissionsResult.
     */
    public void bothPermissionCheck() {
        String[] permission;
        boolean isWriteExternalStorage, isUseCamera;
        boolean permissionWriteExternalStorage = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionWriteExternalStorage = true;
        }

        boolean permissionUseCamera = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionUseCamera = true;
        }

        if (!permissionWriteExternalStorage || !permissionUseCamera) {
            isWriteExternalStorage = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            isUseCamera = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

            // Reached only while storage or camera is missing. If neither needs a rationale, the
            // else branch requests both directly.
            if ((isWriteExternalStorage || isUseCamera)) {
                //permission one of...
                //intr dialog
                String permNameStorage = "<" + getString(R.string.cmm_word_external_storage) + ">";
                String permNameCamera = "<" + getString(R.string.cmm_word_camera) + ">";
                String permNameString = "";
                String infoWriteStorage = getString(R.string.cmm_msg_request_perm_exteranl_storage);
                String infoUseCamera = getString(R.string.cmm_msg_request_use_camera);
                StringBuilder intrMessageStrings = new StringBuilder();

                if (isWriteExternalStorage) {
                    permNameString = permNameStorage;
                    intrMessageStrings.append(infoWriteStorage);
                }

                if (isUseCamera) {
                    permNameString = permNameString.isEmpty() ? permNameCamera : permNameString.concat(", ").concat(permNameCamera);
                    intrMessageStrings.append(infoUseCamera).append(" ,");
                }

                String permIntrString = "'" + getString(R.string.app_name) + "'" + String.format(Locale.getDefault(), getString(R.string.cmm_msg_request_main_permissions), permNameString);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.cmm_word_intr_perm)).setMessage(permIntrString);
                builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int requestPermCount = 0;
                        final int REQUEST_PERMISSION_LENGTH = 3;
                        String[] tempPermStrings = new String[REQUEST_PERMISSION_LENGTH];
                        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermCount += 1;
                            tempPermStrings[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        }

                        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermCount += 1;
                            // Camera takes slot 0 when storage is already granted and slot 1
                            // otherwise, so the copied array is [camera], [storage] or [storage,
                            // camera].
                            if (tempPermStrings[0] == null) {
                                tempPermStrings[0] = Manifest.permission.CAMERA;
                            } else if (tempPermStrings[1] == null) {
                                tempPermStrings[1] = Manifest.permission.CAMERA;
                            }
                        }

                        String[] permStrings = new String[requestPermCount];
                        for (int i = 0; i < permStrings.length; ++i) {
                            permStrings[i] = tempPermStrings[i];
                        }
                        // The answer is handled by the REQUEST_CODE_PERMISSION_BOTH branch, which
                        // rechecks both permissions itself.
                        ActivityCompat.requestPermissions(mActivity, permStrings, Constants.REQUEST_CODE_PERMISSION_BOTH);
                    }
                }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CUtil.toast(mActivity, intrMessageStrings.toString());
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            } else {
                //main request permission
                permission = new String[2];
                permission[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permission[1] = Manifest.permission.CAMERA;
                // This answer is handled by the REQUEST_CODE_PERMISSION_INIT branch, which reads
                // grantResults instead of rechecking.
                ActivityCompat.requestPermissions(this, permission, Constants.REQUEST_CODE_PERMISSION_INIT);
            }
        }
    }

    /**
     * Builds a message from the explanation texts of the permissions still denied, then shows a
     * non-cancelable dialog. Its yes button opens the app settings and its no button shows the
     * same text as a toast. Request codes other than the three constants skip the switch and show
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final String infoAudio = getString(R.string.cmm_msg_request_record_audio);
        final String infoWriteStorage = getString(R.string.cmm_msg_request_perm_exteranl_storage);
        final String infoUseCamera = getString(R.string.cmm_msg_request_use_camera);
        String intrMessageStrings = "";
        // Final copy of the message, assigned once in each case, because the anonymous listeners
        // can capture only effectively final locals.
        final String copyedString;
        AlertDialog.Builder alertDialogBuilder = null;
        boolean permissionRecordAudio = false;
        boolean permissionWriteExternalStorage = false;
        boolean permissionUseCamera = false;

        // These flags reflect the state at callback time and are read only by the BOTH and ALL
        // cases; the INIT case uses grantResults.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            permissionRecordAudio = true;
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionWriteExternalStorage = true;
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionUseCamera = true;
        }

        switch (requestCode) {
            case Constants.REQUEST_CODE_PERMISSION_INIT:
                // permissions and grantResults are parallel, so index i pairs a permission with
                // its result. If the request was interrupted and both arrays are empty, nothing is
                // added and no dialog appears. For example, with storage and camera denied the
                // message becomes storage text, CRLF, camera text, CRLF.
                for (int i = 0; i < permissions.length; ++i) {
                    if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            intrMessageStrings = intrMessageStrings.concat(infoAudio);
                        }
                    }

                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            intrMessageStrings = intrMessageStrings.concat(infoWriteStorage);
                            if (intrMessageStrings.length() > 0) {
                                intrMessageStrings = intrMessageStrings.concat("\r\n");
                            }
                        }
                    }

                    if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            intrMessageStrings = intrMessageStrings.concat(infoUseCamera);
                            if (intrMessageStrings.length() > 0) {
                                intrMessageStrings = intrMessageStrings.concat("\r\n");
                            }
                        }
                    }
                }

                // The dialog appears only if at least one requested permission came back denied.
                if (intrMessageStrings.length() > 0) {
                    copyedString = intrMessageStrings;
                    alertDialogBuilder = new AlertDialog.Builder(mActivity);
                    alertDialogBuilder.setMessage(intrMessageStrings);
                    alertDialogBuilder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CUtil.toast(mActivity, copyedString);
                        }
                    });
                    alertDialogBuilder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applicationSettingDialogShow();
                            dialog.dismiss();
                        }
                    });
                    // Back presses and outside taps cannot dismiss the dialog, so the user must
                    // choose yes or no.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
                break;

            // Decides from the current grant state rather than grantResults. A permission granted
            // by other means in the meantime is therefore not reported.
            case Constants.REQUEST_CODE_PERMISSION_BOTH:
                if (!(permissionWriteExternalStorage && permissionUseCamera)) {
                    if (!permissionWriteExternalStorage) {
                        intrMessageStrings = intrMessageStrings.concat(infoWriteStorage);
                    }
                    if (!permissionUseCamera) {
                        intrMessageStrings = intrMessageStrings.concat(infoUseCamera);
                        if (intrMessageStrings.length() > 0) {
                            intrMessageStrings = intrMessageStrings.concat("\r\n");
                        }
                    }
                    copyedString = intrMessageStrings;
                    alertDialogBuilder = new AlertDialog.Builder(mActivity);
                    alertDialogBuilder.setMessage(intrMessageStrings);
                    alertDialogBuilder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CUtil.toast(mActivity, copyedString);
                        }
                    });
                    alertDialogBuilder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applicationSettingDialogShow();
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
                break;

            // Handles requests made with this code by checking all three permissions by current
            // state. The missing ones are listed in audio, storage, camera order.
            case Constants.REQUEST_CODE_PERMISSION_ALL:
                if (!(permissionRecordAudio && permissionWriteExternalStorage && permissionUseCamera)) {
                    if (!permissionRecordAudio) {
                        intrMessageStrings = intrMessageStrings.concat(infoAudio);
                    }
                    if (!permissionWriteExternalStorage) {
                        intrMessageStrings = intrMessageStrings.concat(infoWriteStorage);
                        if (intrMessageStrings.length() > 0) {
                            intrMessageStrings = intrMessageStrings.concat("\r\n");
                        }
                    }
                    if (!permissionUseCamera) {
                        intrMessageStrings = intrMessageStrings.concat(infoUseCamera);
                        if (intrMessageStrings.length() > 0) {
                            intrMessageStrings = intrMessageStrings.concat("\r\n");
                        }
                    }
                    copyedString = intrMessageStrings;
                    alertDialogBuilder = new AlertDialog.Builder(mActivity);
                    alertDialogBuilder.setMessage(intrMessageStrings);
                    alertDialogBuilder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CUtil.toast(mActivity, copyedString);
                        }
                    });
                    alertDialogBuilder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applicationSettingDialogShow();
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
                break;
        }
    }

    /**
     * Opens the system application-details screen. The "package" URI built from getPackageName
     * points it at this app, and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    public void applicationSettingDialogShow() {
        Intent goAppSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        goAppSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goAppSetting);
    }

    /**
     * Returns true only when storage write and camera are both granted, and requests nothing.
     */
    public boolean isTakeAPicturePermission() {
        boolean permissionWriteExternalStorage = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionWriteExternalStorage = true;
        }

        boolean permissionUseCamera = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionUseCamera = true;
        }

        return permissionWriteExternalStorage && permissionUseCamera;
    }

    /**
     * Like isTakeAPicturePermission but also requires record-audio, the same set that
     * allPermissionCheck asks for.
     */
    public boolean isTakeAVideoPermission() {
        boolean permissionRecordAudio = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            permissionRecordAudio = true;
        }

        boolean permissionWriteExternalStorage = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionWriteExternalStorage = true;
        }

        boolean permissionUseCamera = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionUseCamera = true;
        }
        return permissionWriteExternalStorage && permissionUseCamera && permissionRecordAudio;
    }

}
