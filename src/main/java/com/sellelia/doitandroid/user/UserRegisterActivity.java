/*
 * Collects the registration fields and validates them when the register button is clicked, then
 * runs the request as a managed background task. The task encrypts the password with DESHelper and
 * turns the field map into XML with XStream. That XML is Base64-encoded, stripped of line breaks
 * and URL-encoded into the authStr query parameter of a POST. The reply is read as GBK text,
 * Base64-decoded and parsed back into a map of strings. On a "success" result, onPostExecute
 * copies the returned fields into GlobalData and closes the screen. The click listener and
 * RegisterTask share the activity's input fields and its TaskManager, which holds the running task
 * under the key "registerTask".
 */
package com.sellelia.doitandroid.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.R;
import com.priromex.common.GlobalData;
import com.priromex.common.Util;
import com.priromex.common.arch.ManagedTask;
import com.priromex.common.arch.PictureTooLargeException;
import com.priromex.common.arch.TaskListener;
import com.priromex.common.arch.TaskManager;
import com.priromex.common.codec.Base64;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserRegisterActivity extends BaseActivity {

  private EditText editUserName;

  private EditText editPassWord;

  private EditText editConfigPassWord;

  private EditText editEmail;

  private EditText editTelNumber;

  private Button registButton;

  /**
   * Holds the registration task under the key "registerTask"; onClick reads it back to tell
   * whether a registration is still in progress.
   */
  private TaskManager opm = new TaskManager();

  /**
   * Set from each click's email format check, before any password check runs.
   */
  private boolean isEmail = false;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_register);
    ((TextView) findViewById(R.id.top_title_tx)).setText("帐号管理");

    editUserName = (EditText) findViewById(R.id.registerusername);
    editEmail = (EditText) findViewById(R.id.registeremail);
    editPassWord = (EditText) findViewById(R.id.registerpassword);
    editConfigPassWord = (EditText) findViewById(R.id.registerconfigpassword);
    editTelNumber = (EditText) findViewById(R.id.registertel);

    // The phone field is prefilled only when getTelNumber returns a value; it is called once to
    // test and again to fill.
    if (getTelNumber() != null) {
      editTelNumber.setText(getTelNumber());
    }

    registButton = (Button) findViewById(R.id.do_register_button);
    registButton.setOnClickListener(new RegisterClick());
  }

  /**
   * Sends a POST with no body, because every parameter travels in the URL's query string, and
   * decodes the whole response body as GBK. Returns null when the content stream is null or when
   * any of the caught exceptions occurs.
   */
  private String importURL(String url) {
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url);

    String responseResult = null;

    try {
      HttpResponse response = httpClient.execute(httpPost);
      InputStream input = response.getEntity().getContent();
      if (input != null) {
        byte[] resultByte = Util.getBytesFromInputStream(input);
        responseResult = new String(resultByte, "gbk");
      }
    }
    catch (ClientProtocolException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (PictureTooLargeException e) {
      e.printStackTrace();
    }

    return responseResult;
  }

  /**
   * Checks run in a fixed order: user name length 4 to 15 after trimming, a non-empty email, the
   * email format, password length 1 to 19, confirmation length 1 to 19, and finally that the
   * confirmation equals the password. The first check that fails shows its own toast and stops the
   * click. For example, the user name "abc" fails the first check whatever else is entered.
   */
  private class RegisterClick implements View.OnClickListener {

    public void onClick(View v) {
      String userName = editUserName.getText().toString().trim();
      String passWord = editPassWord.getText().toString().trim();
      String configPassWord = editConfigPassWord.getText().toString().trim();
      String email = editEmail.getText().toString().trim();
      String telNumber = editTelNumber.getText().toString().trim();

      if (userName == null || userName.length() < 4 || userName.length() > 15) {
        Toast.makeText(UserRegisterActivity.this, "请输入正确的用户名", 1000).show();

      }
      else {
        if (email.trim() == null || email.length() <= 0) {
          Toast.makeText(UserRegisterActivity.this, "email不能为空", 1000).show();
        }
        else {
          isEmail = isEmail(email);
          if (isEmail) {
            if (passWord.length() > 0 && passWord.length() < 20) {
              if (configPassWord.length() > 0 && configPassWord.length() < 20) {
                if (configPassWord.equals(passWord)) {

                  // A new task is queued only when no task is stored under the key or the previous
                  // one was cancelled or has finished. A click while a registration is running
                  // does nothing and shows no message.
                  ManagedTask oldtask = opm.getTask("registerTask");

                  if (oldtask == null || oldtask.isCancelled() || oldtask.isFinished()) {
                    ManagedTask task = new ManagedTask(UserRegisterActivity.this, opm);

                    RegisterTask registerTask =
                        new RegisterTask(userName, passWord, email, telNumber);

                    // The listener is set before the task is handed to opm, so it is in place
                    // whenever the manager runs the task.
                    task.setTaskListener(registerTask);

                    opm.addOperationTask("registerTask", task);
                  }
                }
                else {
                  Toast.makeText(UserRegisterActivity.this, "确认密码输入不正确", 1000).show();
                }
              }
              else {
                Toast.makeText(UserRegisterActivity.this, "确认密码不能为空", 1000).show();
              }
            }
            else {
              Toast.makeText(UserRegisterActivity.this, "请输入正确的密码", 1000).show();
            }
          }
          else {
            Toast.makeText(UserRegisterActivity.this, "请输入正确的email", 1000).show();
          }
        }
      }

    }
  }

  public void backEvent(View v) {
    this.finish();
  }

  /**
   * Keeps a copy of the field values taken when the click passed validation, so later edits to the
   * form do not change the request. authMap carries the parsed reply from doInBackground to
   * onPostExecute.
   */
  private class RegisterTask implements TaskListener {

    private String userName;

    private String passWord;

    private String email;

    private String telNumber;

    private ProgressDialog progressDialog;

    private Map<String, String> authMap = null;

    public RegisterTask(String userName, String passWord, String email, String telNumber) {
      super();
      this.userName = userName;
      this.passWord = passWord;
      this.email = email;
      this.telNumber = telNumber;
    }

    public void onCanceled() {

    }

    public void onFinally() {

    }

    /**
     * Cancels the dialog created in onPreExecute, so onPreExecute must have run first. A null map
     * means the request or the parsing failed. A "success" result stores the returned profile
     * fields and finishes the activity. Any other result value is shown to the user as the message
     * itself.
     */
    public void onPostExecute() {
      progressDialog.cancel();

      if (authMap == null) {
        Toast.makeText(UserRegisterActivity.this, "注册失败,请稍后再试", 1000).show();
      }
      else if ("success".equals(authMap.get("result"))) {
        Toast.makeText(UserRegisterActivity.this, "注册成功", 1000).show();

        // Any key absent from the reply makes HashMap.get return null, and that null is what the
        // setter receives.
        GlobalData.setFaxnumber(authMap.get("faxnumber"));
        GlobalData.setGender(authMap.get("gender"));
        GlobalData.setAddress(authMap.get("address"));
        GlobalData.setProvince(authMap.get("province"));
        GlobalData.setIndustrytype(authMap.get("industrytype"));

        GlobalData.setDepartment(authMap.get("department"));
        GlobalData.setIdnumber(authMap.get("idnumber"));
        GlobalData.setResult(authMap.get("result"));
        GlobalData.setPostcode(authMap.get("postcode"));
        GlobalData.setCelnumber(authMap.get("celnumber"));

        GlobalData.setRealname(authMap.get("realname"));
        GlobalData.setJposition(authMap.get("jposition"));
        GlobalData.setUsername(authMap.get("username"));
        GlobalData.setEmail(authMap.get("email"));
        GlobalData.setCopyname(authMap.get("copyname"));

        GlobalData.setCity(authMap.get("city"));
        GlobalData.setTelnumber(authMap.get("telnumber"));
        GlobalData.setBirthday(authMap.get("birthday"));

        finish();
      }
      else {
        Toast.makeText(UserRegisterActivity.this, authMap.get("result"), 1000).show();
      }
    }

    public void onPreExecute() {
      progressDialog = new ProgressDialog(UserRegisterActivity.this);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setTitle("提示");
      progressDialog.setMessage("正在注册...");
      progressDialog.setIcon(R.drawable.ic_menu_guide);// 设置图标
      progressDialog.setIndeterminate(false);
      // Cancelling the dialog by hand only dismisses it. No cancel listener is set, so the
      // background work goes on and onPostExecute cancels the dialog again.
      progressDialog.setCancelable(true);
      progressDialog.show();
    }

    /**
     * Builds the request from the saved fields and fills authMap. Any exception is printed and
     * swallowed, which leaves authMap null and leads to the failure toast.
     */
    public void doInBackground() {
      Map<String, String> userMap = new HashMap<String, String>();
      try {
        DESHelper des = new DESHelper("DES_KEY_PLACEHOLDER");// 自定义密钥
        userMap.put("password", des.encrypt(passWord));

        userMap.put("username", userName);
        userMap.put("email", email);
        // telNumber comes from trim() in onClick and so is never null here. The key is therefore
        // always sent, possibly as an empty string.
        if (telNumber != null) {
          userMap.put("telnumber", telNumber);
        }

        XStream xs = new XStream();
        String userStr = xs.toXML(userMap);
        // Any CR and LF characters in the Base64 text are removed before URL-encoding, so the
        // parameter is one unbroken value.
        String encodedUserStr = Base64.encodeBase64String(userStr.getBytes());

        String baseCode = URLEncoder.encode(encodedUserStr.replaceAll("\r", "").replaceAll("\n", ""),
                                            "UTF-8");

        String url = "http://passport.example/jsp/api/reg.jsp?authStr=" + baseCode;
        String encodedAuthStr = importURL(url);

        // The reply is treated as Base64 of GBK text, the reverse of how the request was encoded.
        byte[] authByte = Base64.decodeBase64(encodedAuthStr);

        String authStr = new String(authByte, "gbk");

        // Parsing uses a second XStream with narrowed type permissions. All types are denied
        // first, then null, primitives, HashMap and String are allowed, so the reply can only
        // become a map of strings. Any other type named in the XML makes fromXML throw, which
        // leaves authMap null.
        XStream domXs = new XStream(new DomDriver());
        domXs.addPermission(NoTypePermission.NONE);
        domXs.addPermission(NullPermission.NULL);
        domXs.addPermission(PrimitiveTypePermission.PRIMITIVES);
        domXs.allowTypes(new Class[] { HashMap.class, String.class });

        authMap = (HashMap<String, String>) domXs.fromXML(authStr);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
