/*
 * Lets the user make a baul or phrase public or private and, when it is private, pick the people
 * allowed to see it, then sends that setting to the server. The switch drives the mode: checked
 * means public and hides the people panel, unchecked means private and shows it. People come
 * either from a server search or, when editing an existing baul (type_baul_edit 1), from its
 * stored privacy. selectedPersons outlives each search, and every new result list is re-marked
 * against it. Saving sends the privacy string and a pipe-separated id list, then opens the baul
 * detail; going back reopens the audio or phrase editor.
 */
package com.syderel.sepya;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syderel.logic.Person;
import com.syderel.logic.Sepya;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.views.AdapterPersons;
import com.syderel.views.PersonView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyBaulActivity extends SepyaActivity {

    /**
     * Id of the baul or phrase being configured, read from the "id_baul" extra. It is used in
     * every server call and when navigating away.
     */
    private String idBaul = "";
    private EditText editSearch;
    private TextView textHelp;
    private SwitchCompat switchPrivacy;
    private RelativeLayout linearPrivacyBaul;
    private ListView listViewPersons;

    /**
     * Pending search request. A new search cancels it so only the latest results reach the list.
     */
    private AsyncTask<Void,Integer,Boolean> asyncSearch = null;

    /**
     * resultPersons is what the list shows; selectedPersons is what gets sent. Because
     * selectedPersons survives searches, earlier picks stay chosen.
     */
    private ArrayList<Person> resultPersons = new ArrayList<>();
    private ArrayList<Person> selectedPersons = new ArrayList<>();

    private AdapterPersons adapter;

    /**
     * 1 when editing an existing baul, which makes onCreate load its stored privacy; 0 by default.
     */
    private int typeBaulEdit = 0;
    private boolean isPhrase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_baul);

        // The launching intent must carry extras. A missing type_baul_edit reads as 0 and a
        // missing is_phrase as false.
        idBaul = getIntent().getExtras().getString("id_baul");
        typeBaulEdit = getIntent().getExtras().getInt("type_baul_edit", 0);
        isPhrase = getIntent().getExtras().getBoolean("is_phrase");

        linearPrivacyBaul = (RelativeLayout) findViewById(R.id.linearPrivacyBaul);

        editSearch = (EditText) findViewById(R.id.editSearchPeople);
        // The keyboard's search action runs the same search as the search button.
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchPeople(null);
                    handled = true;
                }
                return handled;
            }
        });
        textHelp = (TextView) findViewById(R.id.textViewHelpPrivacy);

        listViewPersons = (ListView) findViewById(R.id.listViewPersons);
        // Tapping a row toggles the person's selected flag, then adds or removes that person in
        // selectedPersons to match the new flag.
        listViewPersons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonView personView = (PersonView) view;
                personView.toggleSelected();
                if (!personView.getPerson().isSelected()) {
                    removeIfEquals(personView.getPerson());
                } else {
                    selectedPersons.add(personView.getPerson());
                }
            }
        });
        switchPrivacy = (SwitchCompat) findViewById(R.id.switchPrivacity);
        // Checked means public. paintPrivacyBaul's setChecked calls also reach this listener
        // whenever they change the state, so the panel follows the stored value.
        switchPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    changePublic();
                } else {
                    changePrivate();
                }
            }
        });
        // Shows the public text and hides the people panel before any stored privacy is loaded.
        changePublic();

        // Only edits of an existing baul load its current privacy from the server.
        if (typeBaulEdit == 1)
            getPrivacyBaul();

        Button buttonShare = (Button) findViewById(R.id.buttonSavePrivacy);
        // Phrases get their own button label and title. The toast on entry confirms that the baul
        // or phrase has already been saved.
        if (isPhrase) {
            buttonShare.setText(getResources().getString(R.string.share_phrase));
            setTitle(getResources().getString(R.string.privacyty_phrase));
            Toast.makeText(PrivacyBaulActivity.this, getString(R.string.baul_was_saved_toast_phrase), Toast.LENGTH_LONG).show();
        } else {
            setTitle(getResources().getString(R.string.privacyty_baul));
            Toast.makeText(PrivacyBaulActivity.this, getString(R.string.baul_was_saved_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Public mode hides the panel with INVISIBLE. updatePrivacity reads that visibility to decide
     * whether to send user ids, so the panel's visibility also serves as the mode flag.
     */
    private void changePublic() {
        switchPrivacy.setText(getString(R.string.public_));
        if (isPhrase) {
            textHelp.setText(getString(R.string.all_user_can_see_your_phrase));
        } else {
            textHelp.setText(getString(R.string.all_user_can_see_your_baul));
        }
        linearPrivacyBaul.setVisibility(View.INVISIBLE);
    }

    private void changePrivate() {
        switchPrivacy.setText(getString(R.string.private_));
        if (isPhrase) {
            textHelp.setText(getString(R.string.select_people_can_see_your_phrase));
        } else {
            textHelp.setText(getString(R.string.select_people_can_see_your_baul));
        }
        linearPrivacyBaul.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the given person selected if an equal Person (by Person.equals) is already in
     * selectedPersons, so fresh search results keep earlier picks checked.
     */
    public void selectedIfEquals(Person person) {
        for (Person cur : selectedPersons) {
            if (cur.equals(person)) {
                person.setSelected(true);
                break;
            }
        }
    }

    /**
     * Removes the first equal entry, then refreshes the adapter. The break right after remove() is
     * needed: continuing a for-each over the list after removing from it could throw
     * ConcurrentModificationException.
     */
    public void removeIfEquals(Person person) {
        for (Person cur : selectedPersons) {
            Log.d("Removiendo personas",cur.getId()+"-"+person.getId());
            if (cur.equals(person)) {
                Log.d("Removiendo de la lista "+selectedPersons.size(),""+cur.getId());
                selectedPersons.remove(cur);
                Log.d("Despues de la lista "+selectedPersons.size(),""+cur.getId());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Blank or whitespace-only text starts no search; otherwise the untrimmed text is sent. The
     * button argument may be null, as the editor action passes.
     */
    public void onSearchPeople(View button) {
        String textSearch = editSearch.getText().toString();
        if (textSearch.trim().length() > 0)
            searchPeople(textSearch);
    }

    /**
     * Loads the stored privacy while a progress dialog is shown; onFinish closes the dialog.
     */
    private void getPrivacyBaul() {
        WSSepya.getInstance().getPrivacy(idBaul, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(PrivacyBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                paintPrivacyBaul(response.getJSONObject());
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(PrivacyBaulActivity.this, "Error", "Error al obtener la privacidad del ba\u00fal");
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    /**
     * Private: unchecks the switch and uses the shared users as both the selection and the shown
     * results, so every row appears checked. The shown results are a copy, so an unselected row
     * stays in the list and can be selected again. Public: checks the switch and ignores any shared
     * users.
     */
    private void paintPrivacyBaul(JSONObject privacy) {
        boolean isPrivated = isPrivated(privacy.optString("privacidad"));
        ArrayList<Person> selected = getPersonsFromJSON(privacy.optJSONArray("compartidos_user"));
        if (isPrivated) {
            switchPrivacy.setChecked(false);
            selectedPersons = selected;
            resultPersons = new ArrayList<>(selected);
            setListViewPersons();
        } else {
            switchPrivacy.setChecked(true);
        }
    }

    /**
     * Any value other than "privado" (case-insensitive) counts as public, including the empty
     * string that optString returns for a missing key.
     */
    private boolean isPrivated(String privacity) {
        return privacity.equalsIgnoreCase("privado");
    }

    /**
     * Builds one Person per array element, in array order.
     */
    private ArrayList<Person> getPersonsFromJSON(JSONArray pers) {
        ArrayList<Person> persons = new ArrayList<>();
        for (int i = 0; i < pers.length(); i++) {
            persons.add(new Person(pers.optJSONObject(i)));
        }
        return persons;
    }

    /**
     * Hides the keyboard, cancels any running search and starts a new one for the current user id.
     * On success the results replace resultPersons and the list is rebuilt with earlier selections
     * re-marked.
     */
    private void searchPeople(String toSearch) {
        AndroUI.hideKeyboard(this, editSearch);
        if (asyncSearch != null) {
            if (!asyncSearch.isCancelled())
                asyncSearch.cancel(true);
            asyncSearch = null;
        }
        asyncSearch = WSSepya.getInstance().searchPeople(Sepya.getInstance().user.getId(), toSearch, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(PrivacyBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                resultPersons = JSON2Persons(response.getJSONArray());
                setListViewPersons();
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(PrivacyBaulActivity.this, "Error", "Error al obtener los resultados");
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    private void updatePrivacity() {
        // User ids are sent only while the people panel is visible (private mode); public mode
        // sends an empty string. On success it shows a confirmation, opens the baul detail and
        // closes this screen.
        String users = linearPrivacyBaul.getVisibility() == View.VISIBLE ? getUsersString() : "";
        WSSepya.getInstance().editPrivacityBaul(idBaul, getPrivacity(), users, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(PrivacyBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                Log.d("Privacy", response.getData());
                if (isPhrase)
                    Toast.makeText(getApplicationContext(), "Listo, mi frase ha sido compartida con la configuraci\u00f3n de privacidad seleccionada.", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getApplicationContext(), "Listo, mi ba\u00fal ha sido compartido con la configuraci\u00f3n de privacidad seleccionada.", Toast.LENGTH_LONG).show();
                HomeActivity.openDetailBaul(PrivacyBaulActivity.this, idBaul);
                finish();
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(PrivacyBaulActivity.this, "Error", "Error al cambiar la privacidad del ba\u00fal");
            }

            @Override
            public void onFinish(WebObject response) {
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    /**
     * Converts each search result element to a Person, in order.
     */
    private ArrayList<Person> JSON2Persons(JSONArray array) {
        ArrayList<Person> persons = new ArrayList<>();
        for(int i=0;i<array.length();i++){
            Person aux = new Person(array.optJSONObject(i));
            persons.add(aux);
        }
        return persons;
    }

    /**
     * Marks results that are already selected before the adapter is built, so rows first draw with
     * their selected state.
     */
    private void setListViewPersons() {
        for (Person per : resultPersons) {
            selectedIfEquals(per);
        }
        adapter = new AdapterPersons(this, true);
        adapter.setListPersons(resultPersons);
        listViewPersons.setAdapter(adapter);
    }

    /**
     * Unchecked gives "privado" and checked gives "publico"; isPrivated reads the same "privado"
     * string back.
     */
    private String getPrivacity() {
        return !switchPrivacy.isChecked() ? "privado" : "publico";
    }

    /**
     * Joins the selected ids with "|" and drops the trailing separator. For example, ids 5 and 9
     * give "5|9", and no selection gives "".
     */
    private String getUsersString() {
        StringBuilder userBuilder = new StringBuilder();
        for (Person pers : selectedPersons) {
            userBuilder.append(pers.getId() + "|");
        }
        if (userBuilder.length() > 0)
            userBuilder.deleteCharAt(userBuilder.length() - 1);
        return userBuilder.toString();
    }

    /**
     * Save button handler; sends the current privacy and selection through updatePrivacity.
     */
    public void onChangePrivacy(View button) {
        if (linearPrivacyBaul.getVisibility() == View.VISIBLE && getUsersString().length() == 0) {
            updatePrivacity();
        } else {
            updatePrivacity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like going back, and every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                backStep();
                break;
        }
        return true;
    }

    /**
     * Reopens the audio editor in edit mode, passing on the url_sound, artist and title extras
     * this activity was started with.
     */
    private void goToAudioBaulActivity() {
        Intent intentEdit = new Intent(this, AudioActivity.class);
        intentEdit.putExtra("type_baul_edit", CreateBaulActivity.TYPE_EDIT_BAUL);
        intentEdit.putExtra("type_action", CreateBaulActivity.TYPE_EDIT_BAUL);
        intentEdit.putExtra("id_baul", idBaul);
        intentEdit.putExtra("url_sound", getIntent().getExtras().getString("url_sound"));
        intentEdit.putExtra("artist", getIntent().getExtras().getString("artist"));
        intentEdit.putExtra("title", getIntent().getExtras().getString("title"));
        Log.d("Url sound to audio",""+getIntent().getExtras().getString("url_sound"));
        startActivity(intentEdit);
    }

    /**
     * Reopens the phrase editor in edit mode for the same id.
     */
    private void goToEditPhraseActivity() {
        Intent intentEdit = new Intent(this, CreatePhraseActivity.class);
        intentEdit.putExtra("type_baul_edit", CreatePhraseActivity.TYPE_EDIT_PHRASE);
        intentEdit.putExtra("type_action", CreatePhraseActivity.TYPE_EDIT_PHRASE);
        intentEdit.putExtra("id_baul", idBaul);
        startActivity(intentEdit);
    }

    /**
     * Closes this screen and reopens the editor it came from: the phrase editor for phrases, the
     * audio editor otherwise.
     */
    private void backStep() {
        finish();
        if (isPhrase) {
            goToEditPhraseActivity();
        } else {
            goToAudioBaulActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the editor through backStep before the default back handling runs.
        backStep();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Flurry timed event spans from resume to pause.
        FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_PRIVACITY_BAUL,true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_PRIVACITY_BAUL);
    }
}
