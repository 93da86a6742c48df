/*
 * Lets the user unlock SkyBox by entering a code, an email and a scope model, and checks them
 * against a web service off the main thread. onCreateView fills the fields from default shared
 * preferences and builds the model list with a prompt at index 0, and onItemSelected tracks the
 * chosen index. Pressing unlock starts an UnlockCodeChecker task, which sends the three values as
 * query parameters and reads an integer status from the JSON reply. Back on the main thread, a
 * valid status stores all three values and closes the screen, while any other status shows an
 * error. Stopping the screen saves a chosen model and runs the activity's post-download SkyBox
 * tasks.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvelin.skysafari.scparse.EquipmentSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SkyBoxUnlockFragment extends CustomTitleFragment
  implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener
{
  private static final String TAG = "SkyBoxUnlockFragment";

  private static final String SKYBOX_UNLOCK_URL = "https://api.example/unlock/unlockcode";
  private static final String SKYBOX_UNLOCK_KEY_CODE = "code";
  private static final String SKYBOX_UNLOCK_KEY_TELESCOPE = "telescope";
  private static final String SKYBOX_UNLOCK_KEY_EMAIL = "email";
  private static final String SKYBOX_UNLOCK_RESPONSE_STATUS = "status";

  /**
   * Preference keys shared by the static getters and the task below. A non-empty stored code is
   * what isUnlocked treats as unlocked.
   */
  private static final String SKYBOX_PREFSKEY_UNLOCKCODE = "SkyBoxUnlockCode";
  private static final String SKYBOX_PREFSKEY_EMAIL = "SkyBoxEmail";
  private static final String SKYBOX_PREFSKEY_TELESCOPE = "SkyBoxScopeModel"; 
  
  private Button unlockButton;
  private Button dontUnlockButton;
  private EditText codeEditText;
  private EditText emailEditText;
  private String currentUnlockCode;
  EquipmentSettings equipmentSettings;  // the scope settings in use when the screen was opened
  
  /**
   * Integer values the service returns in its status field. kDatabaseError's 3 is also used
   * locally for any network, HTTP or parsing failure.
   */
  private enum SkyBoxUnlockResponseCode
  {
    kInvalid(0),
    kValid(1),
    kMaxUsesExceeded(2),
    kDatabaseError(3);

    private final int responseCode;
    
    private SkyBoxUnlockResponseCode(int i)
    {
      responseCode = i;
    }
  };

  /**
   * Minimum length enforced both by isUnlocked and before a request is sent, so any non-empty code
   * passes.
   */
  private static final int SKYBOX_UNLOCK_CODE_MIN_LENGTH_AFTER_SNAFU = 1;

  private static final int SKYBOX_UNLOCK_CODE_MIN_LENGTH = 8;
  
  private Spinner telescopeSpinner;
  
  /**
   * Spinner position of the chosen entry. 0 is the prompt row, so real models run from 1 to the
   * adapter count minus one.
   */
  private int telescopeModelIndex = 0;
  
  ArrayAdapter<CharSequence> telescopeAdapter;
  
  /**
   * Reads the stored code through the activity's current instance. A missing key gives null and an
   * empty string has length 0, so both count as locked.
   */
  public static boolean isUnlocked()
  {
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
    String currentUnlockCode = sharedPrefs.getString(SKYBOX_PREFSKEY_UNLOCKCODE, null);
    return (currentUnlockCode != null && currentUnlockCode.length() >= SKYBOX_UNLOCK_CODE_MIN_LENGTH_AFTER_SNAFU);
  }

  /**
   * Returns the stored model name, null when none has been saved, and an empty string when no
   * activity instance exists.
   */
  public static String getSkyBoxTelescopeModel()
  {
    if(SkySafariActivity.currentInstance != null)
    {
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
      return sharedPrefs.getString(SKYBOX_PREFSKEY_TELESCOPE, null);
    }
    return "";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    currentUnlockCode = sharedPrefs.getString(SKYBOX_PREFSKEY_UNLOCKCODE, "");

    mainView = inflater.inflate(R.layout.skybox_unlock, container, false);
    String unlockMsg = getString(R.string.skyBox_unlockText);
    TextView unlockMsgTextView = (TextView)mainView.findViewById(R.id.skyBoxUnlock_msgText);
    if(unlockMsgTextView != null)
      unlockMsgTextView.setText(unlockMsg);
    
    unlockButton = (Button)mainView.findViewById(R.id.skyBoxUnlock_unlockButton);
    unlockButton.setOnClickListener(this);
    dontUnlockButton = (Button)mainView.findViewById(R.id.skyBoxUnlock_dontUnlockButton);
    dontUnlockButton.setOnClickListener(this);
    if(currentUnlockCode.length() > 0)
      dontUnlockButton.setText(R.string.generic_app_done);
    codeEditText = (EditText)mainView.findViewById(R.id.skyBoxUnlock_codeEditText);
    // The watcher is added before the stored code is put in the box, so afterTextChanged runs here
    // and disables unlock while the box holds the saved code.
    codeEditText.addTextChangedListener(this);
    codeEditText.setText(currentUnlockCode);
    emailEditText = (EditText)mainView.findViewById(R.id.skyBoxUnlock_emailEditText);
    String currentEmail = sharedPrefs.getString(SKYBOX_PREFSKEY_EMAIL, "");
    emailEditText.setText(currentEmail);
    
    telescopeSpinner = (Spinner)mainView.findViewById(R.id.skyBoxUnlock_telescopeSpinner);
    telescopeSpinner.setOnItemSelectedListener(this);
    
    // Telescope spinner needs to contain a list of scopes and a prompt, e.g., "Please choose a scope" (at the top of the list)
    telescopeAdapter = new ArrayAdapter<CharSequence>(SkySafariActivity.currentInstance, android.R.layout.simple_spinner_item);
    // The prompt goes in first, so the model at SkyBox index i lands at spinner position i + 1.
    // For example, with three models the prompt is at 0 and the models are at 1 to 3.
    telescopeAdapter.add(getString(R.string.skyBox_chooseScopeModelItem));
    int numSkyBoxModels = SkyBox.getNumSkyBoxModels(); 
    for(int i = 0; i < numSkyBoxModels; i++)
    {
      SkyBoxModelInfo modelInfoStruct = new SkyBoxModelInfo();
      SkyBox.getSkyBoxModelInfoAtIndex(i, modelInfoStruct);
      telescopeAdapter.add(modelInfoStruct.model);
    }
    telescopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    telescopeSpinner.setAdapter(telescopeAdapter);
    
    String currentTelescopeModel = sharedPrefs.getString(SKYBOX_PREFSKEY_TELESCOPE, "");
    if(currentTelescopeModel != null && currentTelescopeModel.length() > 0)
    {
      // getPosition returns -1 when the saved name is not among the listed models.
      int position = telescopeAdapter.getPosition(currentTelescopeModel);
      telescopeSpinner.setSelection(position);
    }
    
    return mainView;
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Saves the model only when a real entry is chosen, writes it with commit and passes it to
    // SkyBox. The post-download tasks after this run on every stop, whether or not anything was
    // saved.
    if(telescopeModelIndex > 0 && telescopeModelIndex < telescopeAdapter.getCount())
    {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
      String telescopeModel = telescopeAdapter.getItem(telescopeModelIndex).toString();
      editor.putString(SKYBOX_PREFSKEY_TELESCOPE, telescopeModel);
      editor.commit();
      SkyBox.setSkyBoxTelescopeFields(telescopeModel);
    }
    SkySafariActivity.currentInstance.doPostDownloadSkyBoxTasks();
  }

  @Override
  public void onClick(View v)
  {
    // The keyboard is hidden for either button, before any early return.
    Utility.hideKeyboard(this);

    if(v == unlockButton)
    {
      // Rejects the prompt row with an alert. With nothing picked the index is 0, so no request is
      // sent.
      if(telescopeModelIndex == 0 || telescopeModelIndex >= telescopeAdapter.getCount())
      {
        Utility.showAlert(getActivity(), getString(R.string.skyBox_noScopeSelectedTitle), getString(R.string.skyBox_noScopeSelectedMsg), null);
        return;
      }
      String telescopeModel = telescopeAdapter.getItem(telescopeModelIndex).toString();
      String enteredUnlockCode = codeEditText.getText().toString();
      // An empty code is ignored with no alert.
      if(enteredUnlockCode.length() < SKYBOX_UNLOCK_CODE_MIN_LENGTH_AFTER_SNAFU)
        return;
      
      Log.d(TAG, "Unlocking with telescope "+telescopeModel);
      UnlockCodeChecker checker = new UnlockCodeChecker(this, enteredUnlockCode, telescopeModel, emailEditText.getText().toString());
      checker.execute();
    }
    else if(v == dontUnlockButton)
      popFragment();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {}

  @Override
  public void afterTextChanged(Editable s)
  {
    // True only when a code is stored and the box still holds exactly that code, so unlock stays
    // disabled until the text is edited. With no stored code, unlock stays enabled.
    boolean zeroLengthCode = (currentUnlockCode.length() > 0) &&
      (codeEditText.getText().toString().compareTo(currentUnlockCode) == 0);
    unlockButton.setEnabled(!zeroLengthCode);    
  }
  
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
  {
    telescopeModelIndex = pos;
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
    // Falling back to 0 makes a later unlock press show the no-scope alert.
    telescopeModelIndex = 0;
  }

  /**
   * Runs one unlock request. The constructor builds the URL on the calling thread and
   * doInBackground performs the request. onPreExecute and onPostExecute call showActivity(true)
   * and showActivity(false) around it.
   */
  private class UnlockCodeChecker extends AsyncTask<Void, Void, Integer>
  {
    private URL url;
    private String unlockCode;
    private String telescope;
    private String email;
    private CommonFragment fragment;

    public UnlockCodeChecker(CommonFragment newFragment, String newCode, String newTelescopeModel, String newEmail)
    {
      fragment = newFragment;
      unlockCode = newCode;
      telescope = newTelescopeModel;
      email = newEmail;
      try
      {
        URI rawURL = new URI(SKYBOX_UNLOCK_URL);
        Uri.Builder ub = new Uri.Builder();
        // Rebuilds the fixed base URL with Uri.Builder so each value is appended as an encoded
        // query parameter.
        ub.scheme(rawURL.getScheme()).authority(rawURL.getAuthority()).path(rawURL.getPath());
        ub.appendQueryParameter(SKYBOX_UNLOCK_KEY_CODE, unlockCode);
        ub.appendQueryParameter(SKYBOX_UNLOCK_KEY_TELESCOPE, telescope);
        ub.appendQueryParameter(SKYBOX_UNLOCK_KEY_EMAIL, email);
        Uri uri = ub.build();        
        url = new URL(uri.toString());
        Log.d(TAG, SKYBOX_UNLOCK_URL);
      }
      catch(Exception e)
      {
        Log.d(TAG, e.getMessage());
        e.printStackTrace();
      }
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      SkySafariActivity.currentInstance.showActivity(true);
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
      try
      {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Only HTTP 200 is read. Any other status is logged and falls through to the
        // database-error result.
        if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
          StringBuilder sb = new StringBuilder();
          Log.d(TAG, "connection return HTTP_OK");
          BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
          String line;
          while((line = in.readLine()) != null)
          {
            sb.append(line);
          }
          in.close();
          String jsonResponse = sb.toString();
          Log.d(TAG, "Unlock response: "+jsonResponse);
          JSONObject obj = new JSONObject(jsonResponse);
          // getInt throws JSONException when status is missing or not a number, which also ends in
          // the database-error result.
          Integer unlockStatusCode = Integer.valueOf(obj.getInt(SKYBOX_UNLOCK_RESPONSE_STATUS));
          Log.d(TAG, "unlockStatusCode = "+unlockStatusCode);
          return unlockStatusCode;
        }
        else
        {
          Log.d(TAG, SKYBOX_UNLOCK_URL+" returned "+connection.getResponseCode());
        }
      }
      catch(IOException ioe)
      {
        Log.d(TAG, ioe.toString());
      }
      catch(JSONException je)
      {
        Log.d(TAG, je.toString());
      }
      // Reached on non-200 replies, IOException and JSONException, so the caller sees 3, the same
      // value as a server database error.
      return Integer.valueOf(SkyBoxUnlockResponseCode.kDatabaseError.responseCode);
    }

    @Override
    protected void onPostExecute(Integer unlockStatusCode)
    {
      SkySafariActivity.currentInstance.showActivity(false);
      // Status 1 saves the code, email and telescope together, so isUnlocked and
      // getSkyBoxTelescopeModel both see the new values.
      if(unlockStatusCode.intValue() == SkyBoxUnlockResponseCode.kValid.responseCode)
      {
        // save unlock code on success
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(SKYBOX_PREFSKEY_UNLOCKCODE, unlockCode);
        editor.putString(SKYBOX_PREFSKEY_EMAIL, email);
        editor.putString(SKYBOX_PREFSKEY_TELESCOPE, telescope);
        editor.commit();
        
        Utility.showAlert(getActivity(), getString(R.string.skyBox_unlockSuccessTitle), getString(R.string.skyBox_unlockSuccessMsg), null);
        CommonFragment.popFragment();
      }
      else
      {
        // If the fragment is no longer attached to an activity, no error is shown.
        if(fragment.getActivity() == null)
          return;
        // A status other than 0, 2 or 3 leaves errorMsg null when it is passed to showAlert.
        String errorMsg = null;
        if(unlockStatusCode.intValue() == SkyBoxUnlockResponseCode.kInvalid.responseCode)
          errorMsg = getString(R.string.skyBox_invalidUnlockCode);
        else if(unlockStatusCode.intValue() == SkyBoxUnlockResponseCode.kMaxUsesExceeded.responseCode)
          errorMsg = getString(R.string.skyBox_maxUsesExceeded);
        else if(unlockStatusCode.intValue() == SkyBoxUnlockResponseCode.kDatabaseError.responseCode) 
          errorMsg = getString(R.string.skyBox_databaseError);
        Utility.showAlert(fragment.getActivity(), getString(R.string.skyBox_unlockErrorTitle), errorMsg, null);
      }
    }
  }

}
