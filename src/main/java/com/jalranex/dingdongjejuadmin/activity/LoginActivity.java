/*
 * Signs a manager in and stores the returned profile. `initViews` wires the inputs and buttons,
 * then tries an automatic login from a saved account; typed, saved and sign-up credentials all go
 * through `formSubmit`. `formSubmit` checks the network and the password, then sends a Volley POST
 * with the email and the Base64 password. On a success code, the response fields are written to
 * shared preferences and to the static `Constants` token and email, the account is saved for the
 * next auto-login, and `MainActivity` replaces this screen.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.helper.LoginAccountHelper;
import com.jalranex.dingdongjejuadmin.model.LoginAccount;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.SharedPreferenceUtil;
import com.jalranex.dingdongjejuadmin.util.VolleySingletone;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이 클래스는 로그인 액티비티 클래스 입니다.
 *
 */
public class LoginActivity extends AppCompatActivity {


    /**
     * Assigned in `initViews`; the editor listener compares the acting view against this field to
     * tell the email box from the password box.
     */
    private EditText login_et_username = null;
    private EditText login_et_password = null;
    private View parentView = null;
    /**
     * One shared builder: each error sets a new message and then calls `show()`, so each dialog
     * shows only the latest message.
     */
    private AlertDialog.Builder alertDialog = null;
    /**
     * Holds the activity so the anonymous listeners and callbacks can pass it as a Context.
     */
    private LoginActivity mActivity = null;



    //이메일 체크
    private static final String EMAIL_PATTERN = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";
    private Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    /**
     * Overwritten on every `validateEmail` call; it keeps no state between checks.
     */
    private Matcher matcher;


    /**
     * The email box reacts only to the Next action and the password box only to Done. Returning
     * true consumes the action; returning false lets the keyboard do its default, such as moving
     * focus on to the password box.
     */
    private TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String text;
            text = v.getText().toString();
            if (v.equals(login_et_username)) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // An empty email shows "email … must not be blank" and returns true, so focus
                    // stays in the email box.
                    if ("".equals(text)) {
                        alertDialog.setMessage(String.format(Locale.getDefault(),
                                "%s%s %s", getString(R.string.cmm_word_email),
                                getString(R.string.cmm_word_en_nen),
                                getString(R.string.cmm_text_no_blank)));
                        alertDialog.show();
                        return true;
                    } else {
                        if (!validateEmail(text)) {
                            // Here `cmm_text_no_valid` is itself the format string, with the word
                            // "email" filled into its placeholder.
                            alertDialog.setMessage(String.format(Locale.getDefault(),
                                    getString(R.string.cmm_text_no_valid),
                                    getString(R.string.cmm_word_email)));
                            alertDialog.show();
                            return true;
                        }
                    }
                }

            } else {
                // Any view other than the email box ends up here, and Done on it submits the form
                // just as the button does.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    formSubmit();
                    return true;
                }
            }

            // A valid email on Next reaches this line, so the keyboard moves focus on normally.
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The layout must be set before `initViews` looks up its views.
        setContentView(R.layout.activity_login);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // `initViews` may start an automatic login at once, so all setup has to be done before it
        // is called.
        initViews();
    }

    private void initViews() {
        parentView = findViewById(R.id.login_lay_wrap);
        login_et_username = findViewById(R.id.login_et_username);
        login_et_password = findViewById(R.id.login_et_password);

        login_et_username.setOnEditorActionListener(editListener);
        login_et_password.setOnEditorActionListener(editListener);

        // The dialog builder is created before `loadLoginAccountAndSubmit` runs, because
        // `formSubmit` may need it to report a blank password.
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.cmm_word_check));

        findViewById(R.id.login_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formSubmit();
            }
        });

        findViewById(R.id.login_btn_findpw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, CmmWebviewActivity.class);
                intent.putExtra(Constants.KEY_INTENT_EXTRA_COMMON_TOP_TITLE,"이메일 찾기, 비밀번호 초기화");
                intent.putExtra(Constants.KEY_INTENT_EXTRA_COMMON_LOAD_URL, "http://cms.example/manager/managerAppFindIdPwdPage.do");
                mActivity.startActivity(intent);
            }
        });

        findViewById(R.id.login_btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, SignUpActivity.class);
                // The sign-up screen's result comes back to `onActivityResult` under this request
                // code, which fills in the fields and logs in.
                mActivity.startActivityForResult(intent, Constants.REQUESTCODE_LOGIN_TO_SIGNUP);
            }
        });

        // Runs last, after every listener and the dialog exist, because a valid saved account
        // submits the form right away.
        loadLoginAccountAndSubmit();

    }


    private void loadLoginAccountAndSubmit() {
        // A saved account is used only if it is non-null and `isValid()`. It fills both fields so
        // that `formSubmit` reads them the same way it reads typed input.
        LoginAccount loginAccount = LoginAccountHelper.loadLoginAccountInSharedPreference(mActivity);
        if (null != loginAccount && loginAccount.isValid()) {
            login_et_username.setText(loginAccount.getEmail());
            login_et_password.setText(loginAccount.getPassword());
            formSubmit();
        }
    }


    private void formSubmit() {
        // Without a connection, only a toast is shown and nothing is sent.
        if (CUtil.isNetworkConnected(mActivity)) {

            // The password is trimmed before the blank check. "  " counts as blank, and the
            // encoding covers only the trimmed text.
            String password = login_et_password.getText().toString().trim();
            try {
                // UTF-8 bytes are Base64-encoded with no line breaks, so "abc" becomes "YWJj".
                // Every Java platform supports UTF-8, so the catch below is not reached in
                // practice.
                String encodePassword = Base64.encodeToString(password.getBytes("UTF-8"), Base64.NO_WRAP);
                // Only the password is checked for blank here; the email format check runs only
                // from the editor's Next action.
                if ("".equals(password)) {
                    alertDialog.setMessage(String.format(Locale.getDefault(),
                            "%s%s %s", getString(R.string.cmm_word_pw),
                            getString(R.string.cmm_word_en_nen),
                            getString(R.string.cmm_text_no_blank)));
                    alertDialog.show();
                } else {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://cms.example/app/manager/api/v1/manager/login.do", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jObj = null;
                            try {
                                // The reply must be a JSON object. If "code" is missing or null,
                                // nothing happens: there is no dialog, and the user stays on this
                                // screen.
                                jObj = new JSONObject(response);
                                //응답 코드
                                if (!jObj.isNull("code")) {
                                    int resultCode = jObj.getInt("code");
                                    // Any code other than the success constant is reported as a
                                    // wrong password.
                                    if (Constants.CODE_REQUEST_SUCCESS == resultCode) {
                                        // Each profile field keeps its empty-string or zero
                                        // default when the reply leaves it out or sets it to null.
                                        String phoneNumber = "";
                                        String userToken = "";
                                        String userEmail = "";
                                        String userName = "";
                                        int managerId = 0;
                                        int userRole = 0;

                                        if (!jObj.isNull("phone")) {
                                            phoneNumber = jObj.getString("phone");
                                        }

                                        if (!jObj.isNull("token")) {
                                            userToken = jObj.getString("token");
                                        }

                                        if (!jObj.isNull("email")) {
                                            userEmail = jObj.getString("email");
                                        }

                                        if (!jObj.isNull("name")) {
                                            userName = jObj.getString("name");
                                        }

                                        if (!jObj.isNull("managerId")) {
                                            managerId = jObj.getInt("managerId");
                                        }

                                        if (!jObj.isNull("role")) {
                                            userRole = jObj.getInt("role");
                                        }

                                        SharedPreferenceUtil.putStringSharedPreference(mActivity,
                                                Constants.KEY_SHARED_PREF_USER_PHONE, phoneNumber);
                                        SharedPreferenceUtil.putStringSharedPreference(mActivity,
                                                Constants.KEY_SHARED_PREF_USER_TOKEN, userToken);
                                        SharedPreferenceUtil.putStringSharedPreference(mActivity,
                                                Constants.KEY_SHARED_PREF_USER_EMAIL, userEmail);
                                        SharedPreferenceUtil.putStringSharedPreference(mActivity,
                                                Constants.KEY_SHARED_PREF_USER_NAME, userName);
                                        SharedPreferenceUtil.putIntSharedPreference(mActivity,
                                                Constants.KEY_SHARED_PREF_USER_MANAGER_ID, managerId);
                                        SharedPreferenceUtil.putIntSharedPreference(mActivity,
                                                Constants.KEY_SHARED_PREF_USER_ROLE, userRole);

                                        // 자동로그인을 위한 계정 저장
                                        LoginAccountHelper.saveLoginAccountInSharedPreference(mActivity,
                                                LoginAccount.newInstance(userEmail, login_et_password.getText().toString().trim()));

                                        // Later screens read these statics to build their page
                                        // URLs, so they must be set before `MainActivity` starts.
                                        Constants.USER_TOKEN = userToken;
                                        Constants.USER_EMAIL = userEmail;
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, MainActivity.class);
                                        startActivity(intent);
                                        // Finishing means Back from the main screen does not
                                        // return here.
                                        finish();
                                    }else{
                                        alertDialog.setMessage(getString(R.string.cmm_text_wrong_pw));
                                        alertDialog.show();
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only logged, and the user gets
                                // no message.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //디버그
                            CUtil.d("onErrorResponse : " + error.getMessage());
                            CUtil.toast(mActivity, getString(R.string.err_msg_network));
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {

                            // The concurrent map rejects null values, but `trim()` and the encoder
                            // only return non-null strings.
                            Map<String, String> params = new ConcurrentHashMap<>();
                            params.put("apiKey", "YOUR_API_KEY");
                            params.put("email", login_et_username.getText().toString().trim());
                            params.put("password", encodePassword);

                            return params;
                        }
                    };

                    //Adding request to the queue
                    VolleySingletone.getInstance(mActivity).addToRequestQueue(stringRequest);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            CUtil.toast(mActivity, getString(R.string.err_msg_network));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sign-up result is handled; every other request code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUESTCODE_LOGIN_TO_SIGNUP: {
                if (resultCode == RESULT_OK) {
                    Bundle res = data.getExtras();
                    String email = res.getString("email");
                    String password = res.getString("password");
                    CUtil.d("email : " + email);
                    // An empty or missing extra leaves that field as it was, and the form is
                    // submitted either way.
                    if (!Strings.isNullOrEmpty(email)) {
                        login_et_username.setText(email);
                    }
                    if (!Strings.isNullOrEmpty(password)) {
                        login_et_password.setText(password);
                    }
                    formSubmit();
                }
            }
            break;
            default:break;
        }
    }


        //이메일 형식 체크

        public boolean validateEmail(String email) {
            matcher = pattern.matcher(email);
            return matcher.matches();
        }


    }
