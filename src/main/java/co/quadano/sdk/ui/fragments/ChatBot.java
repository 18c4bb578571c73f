/*
 * Chat screen that lists the user's questions and the replies of an api.ai agent. Text from the
 * send button or from addNewItem is added as a user message and passed to sendRequest, which
 * queries the AIDataService on a background thread. When the response returns on the main thread,
 * its fulfillment speech is added as a reply. Any suggested questions found in message payloads
 * are added after it. All paths share the adapter and list, and each addition scrolls the list to
 * the last row.
 */
package co.quadano.sdk.ui.fragments;

import ai.api.AIServiceException;
import ai.api.RequestExtras;
import ai.api.android.AIConfiguration;
import ai.api.android.AIDataService;
import ai.api.android.GsonFactory;
import ai.api.model.AIContext;
import ai.api.model.AIError;
import ai.api.model.AIEvent;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.adapters.ChatMessageAdapter;
import co.quadano.sdk.pojo.ChatMessage;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBot extends Fragment{
    /**
     * Gson from the api.ai library, used to turn a response back into JSON so its fields can be
     * read.
     */
    private Gson gson = GsonFactory.getGson();
    private EditText mEditTextMessage;
    ImageView back;
    private ChatMessageAdapter mAdapter;
    private AIDataService aiDataService;
    private ListView mListView;
    private FloatingActionButton mButtonSend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat_bot, null);
        mListView = root.findViewById(R.id.listView);
        mButtonSend = root.findViewById(R.id.btn_send);
        mEditTextMessage = root.findViewById(R.id.et_message);
        back = root.findViewById(R.id.iv_back);
        mAdapter = new ChatMessageAdapter(getActivity(), new ArrayList<ChatMessage>(), this);
        mListView.setAdapter(mAdapter);

        // Must run before any send, because sendRequest uses aiDataService from a background task.
        initService();

        back.setOnClickListener(view -> {
            // The keyboard is hidden before the fragment is popped, so it does not stay open over
            // the previous screen.
            UserInterface.hideKeyboard(getActivity(),view);
            getFragmentManager().popBackStackImmediate();
        });

        mButtonSend.setOnClickListener(view -> {
            String message = mEditTextMessage.getText().toString();
            // Empty input does nothing: no message is shown and no request is sent.
            if (TextUtils.isEmpty(message)) {
                return;
            }

            ChatMessage chatMessage = new ChatMessage(message, true, false, false);
            mAdapter.add(chatMessage);
            mListView.setSelection((mAdapter.getCount()) - 1);

            if(TextUtils.isEmpty(mEditTextMessage.getText().toString())){
                mEditTextMessage.setError("Enter your query");
                return;
            }

            // The text is read for the request before the next line clears the field.
            sendRequest(mEditTextMessage.getText().toString());
            mEditTextMessage.setText("");
        });

        // Tapping any row scrolls the list to the newest message.
        mListView.setOnItemClickListener((parent, view, position, id) -> mListView.setSelection((mAdapter.getCount()) - 1));
        return root;
    }

    /**
     * Shows the given question as a user message and queries the agent with it, like a send tap,
     * but leaves the input field untouched.
     */
    public void addNewItem(String question) {
        ChatMessage chatMessage = new ChatMessage(question, true, false, false);
        mAdapter.add(chatMessage);
        mListView.setSelection((mAdapter.getCount()) - 1);

        sendRequest(question);
    }

    private void initService(){
        // Uses English and the system recognition engine; the service is rebuilt each time the
        // view is created.
        final AIConfiguration config = new AIConfiguration("YOUR_API_AI_CLIENT_ACCESS_TOKEN",
                ai.api.AIConfiguration.SupportedLanguages.English,
                AIConfiguration.RecognitionEngine.System);

        aiDataService = new AIDataService(getActivity(), config);
    }

    private void sendRequest(String query){
        // No event is sent, and the query text also serves as the context name, so the params
        // arrive as query, null, query.
        final String eventString = null;
        final String contextString = query;

        final AsyncTask<String, Void, AIResponse> task = new AsyncTask<String, Void, AIResponse>() {

            private AIError aiError;

            @Override
            protected AIResponse doInBackground(final String... params) {
                final AIRequest request = new AIRequest();
                String query = params[0];
                String event = params[1];

                // Empty or null values are skipped, so with params from sendRequest only the query
                // and one context named after it are set.
                if (!TextUtils.isEmpty(query))
                    request.setQuery(query);
                if (!TextUtils.isEmpty(event))
                    request.setEvent(new AIEvent(event));

                RequestExtras requestExtras = null;
                String context = params[2];

                if (!TextUtils.isEmpty(context)) {
                    final List<AIContext> contexts = Collections.singletonList(new AIContext(context));
                    requestExtras = new RequestExtras(contexts, null);
                }

                // A service failure is kept in aiError and null is returned, so onPostExecute can
                // show the error instead of a reply.
                try {
                    return aiDataService.request(request, requestExtras);
                } catch (final AIServiceException e) {
                    aiError = new AIError(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final AIResponse response) {
                // Runs on the main thread; the response is serialised to JSON and read at
                // result.fulfillment.speech, which becomes a reply message whose first flag is
                // false, unlike the true used for typed messages.
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(gson.toJson(response));
                        JSONObject object1 = object.getJSONObject("result");
                        JSONObject object2 = object1.getJSONObject("fulfillment");
                        String speech = object2.getString("speech");
                        ChatMessage chatMessage = new ChatMessage(speech, false, false, false);
                        mAdapter.add(chatMessage);
                        mListView.setSelection((mAdapter.getCount()) - 1);

                        // Each entry of fulfillment.messages whose payload holds a Questions array
                        // adds one message per question, with the last flag true; for example, a
                        // payload with two questions adds two rows after the speech.
                        JSONArray jsonArray = object2.getJSONArray("messages");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                           if(jsonObject.has("payload")){
                               JSONObject jsonObject1 = jsonObject.getJSONObject("payload");
                               if(jsonObject1.has("Questions")){
                                   JSONArray jsonArray1 = jsonObject1.getJSONArray("Questions");
                                   for (int j = 0; j < jsonArray1.length(); j++) {
                                       final String question = jsonArray1.getString(j);
                                       ChatMessage questionMsg = new ChatMessage(question, false, false, true);
                                       mAdapter.add(questionMsg);
                                       mListView.setSelection((mAdapter.getCount()) - 1);
                                   }
                               }
                           }
                        }

                    } catch (JSONException e) {
                        // A missing key stops parsing here, but messages already added stay in the
                        // list.
                        e.printStackTrace();
                    }
                } else {
                    // A null response with no recorded error adds nothing.
                    if (aiError != null) {
                        ChatMessage chatMessage = new ChatMessage(aiError.getMessage(), false, false, false);
                        mAdapter.add(chatMessage);
                        mListView.setSelection((mAdapter.getCount()) - 1);
                    }
                }
            }
        };

        task.execute(query, eventString, contextString);
    }
}
