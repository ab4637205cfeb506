/*
 * Shows the signed-in user's bank cards with their total balance, and lets the user bind a new
 * card or delete one, through HttpRequestTask calls whose replies arrive in onResult callbacks.
 * onCreate starts the list load. onResult parses the reply into bankCards and totalMoney, then
 * calls refreshCardList, which on its first pass builds the footer, adapter and delete dialog and
 * afterwards only notifies the adapter. The card list and the add-card form share the screen, and
 * showingBankCards records which one is visible so the back button can return from the form
 * instead of closing. The user id and auth id come from the "user_info_car" preferences, and
 * authId is kept from the last load for delete requests.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.bankcard.BankCardAdapter;
import com.obvoto.careasy.bean.BankCardBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.CardEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBankCardActivity extends BaseActivity implements View.OnClickListener, HttpRequestTask.ResultCallback{
    private ListView bankCardList;
    private RelativeLayout costDetailsLayout;
    //"add_bank_card_footer"用于添加银行卡
    private View addCardFooter;
    private TextView cardCountView;
    private TextView balanceView;
    private LinearLayout bankCardLayout;
    private LinearLayout addCardLayout;
    private LinearLayout bankListLayout;
    private RelativeLayout addBankCardLayout;
    private EditText realNameEdit;
    private CardEditText cardNumberEdit;
    private Button submitButton;
    /**
     * Backs the adapter and the delete dialog, which finds a card by its list position; it stays
     * null until a list reply succeeds.
     */
    private List<BankCardBean> bankCards;
    private BankCardAdapter adapter;
    /**
     * False until the first list has been shown. It decides whether refreshCardList builds the
     * footer, adapter and item listener, or only notifies the adapter. It is set to true before
     * reloading after a bind when a list exists, so the list is refilled in place.
     */
    private boolean cardsLoaded = false;
    /**
     * Cached by loadBankCards and sent with each delete request, so a delete uses the auth id read
     * at the last load.
     */
    private String authId;
    /**
     * The "allmoney" value of the last successful list reply, shown with the yuan suffix.
     */
    private String totalMoney;
    /**
     * True while the card list panel is shown and false while the add-card form is; the back
     * button and onClick keep it in step with the two panels' visibility.
     */
    private boolean showingBankCards = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_my_wallet);
        setupActionBar();
        initViews();
        loadBankCards();
    }
    /**
     * 初始化ActionBar控制
     */
    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
            TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            title.setText(getResources().getString(R.string.mycards));
            Button btn_title_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
            Button btn_fee_details = (Button)actionBar.getCustomView().findViewById(R.id.feedetails);
            btn_fee_details.setVisibility(View.GONE);
            btn_title_back.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // From the add-card form, back returns to the list panel instead of closing
                    // the screen.
                    if (showingBankCards) {
                        finish();
                    } else {
                        showingBankCards = true;
                        bankCardLayout.setVisibility(View.VISIBLE);
                        addCardLayout.setVisibility(View.GONE);
                    }

                }
            });
            btn_fee_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openActivity(FeeFlowDetailsActivity.class);
                }
            });

            // Without DISPLAY_SHOW_CUSTOM the custom view set above would not be displayed.
            actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private void initViews() {
        costDetailsLayout = (RelativeLayout)findViewById(R.id.costdetails);
        bankCardLayout = (LinearLayout)findViewById(R.id.showBankCard);
        addBankCardLayout = (RelativeLayout)findViewById(R.id.addBankCardInThis);
        addBankCardLayout.setOnClickListener(this);
        addCardLayout = (LinearLayout)findViewById(R.id.addNewCard);
        bankListLayout = (LinearLayout)findViewById(R.id.showBanks);
        bankListLayout.setOnClickListener(this);
        balanceView = (TextView)findViewById(R.id.yuE);
        cardCountView = (TextView)findViewById(R.id.cardNumber);
        bankCardList = (ListView)findViewById(R.id.listBankCards);
        realNameEdit = (EditText)findViewById(R.id.realName);
        cardNumberEdit = (CardEditText)findViewById(R.id.bankCardNumber);
        submitButton = (Button)findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        costDetailsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both the footer and the add-card row open the form; before refreshCardList builds the
        // footer, addCardFooter is null and never equals a clicked view.
        if (view == addCardFooter) {
            showingBankCards = false;
                    bankCardLayout.setVisibility(View.GONE);
                    addCardLayout.setVisibility(View.VISIBLE);
        } else if (view == submitButton) {
            submitNewCard();
        } else if (view == bankListLayout) {
            startActivity(new Intent(this, BankListActivity.class));
        } else if (view == addBankCardLayout) {
            showingBankCards = false;
            bankCardLayout.setVisibility(View.GONE);
            addCardLayout.setVisibility(View.VISIBLE);
        }
    }


    //获取银行卡列表
    private void loadBankCards(){
        // A missing preference key is sent as an empty string and does not stop the request.
        SharedPreferences sp = DialogUtils.getSharedPreferences(this, "user_info_car");
        String id = sp.getString("id", "");
        authId = sp.getString("auth_id", "");
        Map<String, String> request = new HashMap<>();
        request.put("id", id);
        request.put("authId", authId);
        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setRequestMethod(0);
        // Only the list request replies to this activity's onResult; delete and bind use their own
        // callbacks.
        task.setCallback(this);
        task.execute(ApiConstants.BANK_CARD_LIST_URL, request);
    }

    @Override
    public void onResult(Map<String, Object> response, Map<String, String> hds) {
        try {
            // A reply without "result", "message" or "model" throws on toString and lands in the
            // catch, which shows the generic error toast.
            String result = response.get("result").toString();
            String message = response.get("message").toString();
            if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                String modelJson = response.get("model").toString();
                Map model = JsonUtils.jsonToMap(modelJson);
                // A model that does not parse becomes empty values, so the balance text is only
                // the yuan suffix.
                if (model == null) {
                    model = new HashMap<>();
                    model.put("allmoney", "");
                    model.put("list", "");
                }
                totalMoney = model.get("allmoney").toString();
                String listJson = model.get("list").toString();
                TypeToken<List<BankCardBean>> typeToken = new TypeToken<List<BankCardBean>>(){};
                // Refilling in place keeps the list object that was passed to BankCardAdapter, so
                // the later notifyDataSetChanged refers to the same list this reply filled.
                if (cardsLoaded) {
                    bankCards.clear();
                    bankCards.addAll(JsonUtils.fromJson(listJson, typeToken));
                } else {
                    bankCards = JsonUtils.fromJson(listJson, typeToken);
                }
                // Once a list arrives, the separate add-card row is hidden and the list footer
                // takes over that role.
                addBankCardLayout.setVisibility(View.GONE);
                refreshCardList();
            } else {
                showToast(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.progresserror);
        }
    }

    private void refreshCardList() {
        // Example: totalMoney "120.50" gives "120.50" followed by the yuan string, and three cards
        // give "3" followed by the zhang string.
        String balanceStr = totalMoney+getString(R.string.yuan);
        balanceView.setText(balanceStr);
        String cardCountStr = bankCards.size()+getString(R.string.zhang);
        cardCountView.setText(cardCountStr);
        if (!cardsLoaded) {
            //初始化添加银行卡footer
            addCardFooter = LayoutInflater.from(this).inflate(R.layout.car_easy_rent_add_bank_card_footer, bankCardList, false);
            addCardFooter.setOnClickListener(this);
            // The footer is added before setAdapter, which older Android versions require for
            // ListView footers.
            bankCardList.addFooterView(addCardFooter);
            adapter = new BankCardAdapter(this, bankCards);
            bankCardList.setAdapter(adapter);
            // Tapping a card opens a bottom-aligned confirmation dialog, and confirming sends that
            // card's number and authId to the delete endpoint.
            bankCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                    View dialogLayout = LayoutInflater.from(MyBankCardActivity.this).inflate(R.layout.car_easy_rent_delet_bank_dialog, parent, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyBankCardActivity.this);
                    builder.setView(dialogLayout);
                    final AlertDialog dialog = builder.create();
                    final Window window = dialog.getWindow();
                    if (window != null) {
                        window.setGravity(Gravity.BOTTOM);
                    }
                    TextView deleteButton = (TextView) dialogLayout.findViewById(R.id.delete);
                    TextView cancelButton = (TextView) dialogLayout.findViewById(R.id.cancel);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String, String> requestDeleteCard = new HashMap<>();
                            // position is the row tapped when the dialog opened and indexes
                            // bankCards directly, because the only extra row is the footer at the
                            // end.
                            requestDeleteCard.put("cardno", bankCards.get(position).getCardno());
                            requestDeleteCard.put("authId", authId);
                            HttpRequestTask task = new HttpRequestTask(MyBankCardActivity.this, null);
                            task.setRequestMethod(0);
                            task.setCallback(new HttpRequestTask.ResultCallback() {

                                @Override
                                public void onResult(Map<String, Object> response, Map<String, String> hds) {
                                    try {
                                        String result = response.get("result").toString();
                                        String message = response.get("message").toString();
                                        if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                                            showToast(getString(R.string.deleteSuccess));
                                            // The card is removed locally only after the server
                                            // reports success; then the count text and adapter
                                            // update, so for example 3 cards become "2" plus the
                                            // zhang string.
                                            bankCards.remove(position);
                                            String cardCountStr = bankCards.size() + getString(R.string.zhang);
                                            cardCountView.setText(cardCountStr);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            showToast(message);
                                        }
                                        // The dialog closes after any parsed reply, success or
                                        // not; an exception skips this line and leaves the dialog
                                        // open.
                                        dialog.dismiss();
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                        showToast(R.string.progresserror);
                                    }
                                }
                            });
                            task.execute(ApiConstants.DELETE_BANK_CARD_URL, requestDeleteCard);
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            // On later passes the footer and item listener stay as first built and only the
            // adapter is refreshed.
            adapter.notifyDataSetChanged();
        }
    }

    private void submitNewCard() {
        String realName = realNameEdit.getText().toString().trim();
        // Spaces are stripped from the card field, so "6222 0000 1111" is sent as "622200001111".
        String bankCardNumber = cardNumberEdit.getText().toString().replace(" ", "").trim();
        // Checks the name first and then the number, showing one toast for the first empty field
        // and sending nothing.
        if (TextUtils.isEmpty(realName) || "".equals(realName)) {
            showToast(R.string.emptyThree);
        } else if (TextUtils.isEmpty(bankCardNumber) || "".equals(bankCardNumber)) {
            showToast(R.string.emptyFour);
        } else {
            Map<String, String> requestAddCard = new HashMap<>();
            SharedPreferences sp = DialogUtils.getSharedPreferences(this, "user_info_car");
            // Ids are read fresh from preferences here rather than taken from the cached authId.
            requestAddCard.put("id", sp.getString("id", ""));
            requestAddCard.put("authId", sp.getString("auth_id", ""));
            requestAddCard.put("realname", realName);
            requestAddCard.put("bankcardno", bankCardNumber);
            HttpRequestTask task = new HttpRequestTask(this, null);
            task.setRequestMethod(0);
            task.setCallback(new HttpRequestTask.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> response, Map<String, String> hds) {
                    try {
                        String result = response.get("result").toString();
                        String message = response.get("message").toString();
                        // The server message is shown for both success and failure.
                        showToast(message);
                        if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                            //绑定完成后重新加载一次银行卡列表
                            cardsLoaded = bankCards != null;
                            // The reload runs asynchronously while the panels switch back at once,
                            // so the list shows its old contents until the reply arrives.
                            loadBankCards();
                            showingBankCards = true;
                            bankCardLayout.setVisibility(View.VISIBLE);
                            addCardLayout.setVisibility(View.GONE);
                        }
                    }catch (Exception e) {
                        showToast(R.string.system_error);
                        e.printStackTrace();
                    }
                }
            });
            task.execute(ApiConstants.ADD_BANK_CARD_URL, requestAddCard);
        }
    }
}
