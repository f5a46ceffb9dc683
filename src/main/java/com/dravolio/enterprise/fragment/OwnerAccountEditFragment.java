/*
 * Edits the payout account stored on an OwnerLease passed in the fragment arguments. initView
 * reads the account type from the lease and fills either the bank group or the other-account
 * group; the type dialog switches which group is shown, and getAccount copies the visible group
 * back into the lease. An RxBus event keyed by the card field's id starts a background parse of
 * the bundled banks.xml, and a match is passed to myHandler, which writes the bank name into the
 * bank field. accountType is the shared state: 0 selects the bank group, and any value indexes the
 * label and hint arrays.
 */
package com.dravolio.enterprise.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseFragment;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.EditChangedUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OwnerAccountEditFragment extends BaseFragment {

    @BindView(R.id.stv_account_type)
    public SuperTextView stv_account_type;
    @BindView(R.id.ll_bank)
    public LinearLayoutCompat ll_bank;
    @BindView(R.id.et_account_code)
    public CleanEditText et_account_code;
    @BindView(R.id.et_account_bank)
    public CleanEditText et_account_bank;
    @BindView(R.id.et_account_name)
    public CleanEditText et_account_name;
    @BindView(R.id.et_other_name)
    public CleanEditText et_other_name;
    @BindView(R.id.et_other_code)
    public CleanEditText et_other_code;
    @BindView(R.id.ll_other)
    public LinearLayoutCompat ll_other;
    @BindView(R.id.tv_other_code)
    public TextView tv_other_code;
    @BindView(R.id.tv_other_name)
    public TextView tv_other_name;
    private View mainView;
    /**
     * Labels from R.array.account_type, indexed by accountType for the right-hand text of the type
     * row.
     */
    private String[] accountTypes;
    /**
     * Index of the selected type. It must stay within 0–3 because setLabel indexes the
     * four-element codeLabels and hints arrays with it.
     */
    private int accountType;
    private OwnerLease ownerLease;
    /**
     * Index 0 is empty because type 0 shows the bank group, where ll_other, which holds these
     * labels, is hidden.
     */
    private String[] codeLabels = new String[]{"" ,"微信号", "支付宝账号", "其他账号"};
    private String[] hints = new String[]{"" ,"请输入微信号", "请输入支付宝账户", "请输入收款账号"};

    /**
     * Runs when a type is picked in the dialog. The callback data is cast straight to int, and
     * only labels and visibility are refreshed, so text already typed into either group stays
     * where it is.
     */
    DialogUtils.CallBack accountTypeCb = (data) -> {
        accountType = (int) data;
        setLabel();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lease must be read before setup, since initView dereferences it. With no arguments
        // this call throws; without a "lease" entry, ownerLease is null and initView fails on it.
        ownerLease = (OwnerLease) getArguments().getSerializable("lease");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_owner_account;
    }

    @Override
    protected void initView() {
        stv_account_type.setOnClickListener(onClickListener);
        accountTypes = CommonUtils.getStringArray(R.array.account_type);
        accountType = ownerLease.getAccountType();
        // The watcher is built with the card field's id, the same id acceptRxBus compares against
        // before starting a bank lookup.
        et_account_code.addTextChangedListener(new EditChangedUtils(et_account_code.getId()));
        // setLabel runs before setData so the right group is visible and labelled when its fields
        // are filled.
        setLabel();
        setData();
    }

    View.OnClickListener onClickListener = v -> {
        // Rapid repeated taps are ignored before any dialog opens.
        if (ToolUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.stv_account_type:
                DialogUtils.ShowTypeDialog(mContext, R.string.text_account_type, accountTypes, stv_account_type.getRightView(), accountTypeCb);
                break;
        }
    };

    private void setLabel() {
        // Example: accountType 0 shows ll_bank and hides ll_other, while accountType 2 hides the
        // bank group, labels the code field with codeLabels[2] and sets hints[2] as its hint.
        ll_bank.setVisibility(accountType == 0 ? View.VISIBLE : View.GONE);
        ll_other.setVisibility(accountType == 0 ? View.GONE : View.VISIBLE);
        tv_other_code.setText(codeLabels[accountType]);
        tv_other_name.setText(accountType == 0 ? "持卡人" : "收款人姓名");
        et_other_code.setHint(hints[accountType]);
    }

    private void setData() {
        // This also indexes accountTypes, so the resource array needs an entry for every type
        // value the lease can hold.
        stv_account_type.setRightString(accountTypes[accountType]);
        if (accountType == 0) {
            et_account_code.setText(ownerLease.getAccountCode());
            et_account_name.setText(ownerLease.getAccountName());
            et_account_bank.setText(ownerLease.getAccountBank());
        } else {
            et_other_code.setText(ownerLease.getAccountCode());
            et_other_name.setText(ownerLease.getAccountName());
        }
    }

    /**
     * Writes into ownerLease itself. Only the group matching accountType is read, and for non-bank
     * types the bank is reset to an empty string so an earlier bank value does not remain.
     */
    public void getAccount() {
        ownerLease.setAccountType(accountType);
        if (accountType == 0) {
            ownerLease.setAccountName(StringUtils.getViewStr(et_account_name));
            ownerLease.setAccountCode(StringUtils.getViewStr(et_account_code));
            ownerLease.setAccountBank(StringUtils.getViewStr(et_account_bank));
        } else {
            ownerLease.setAccountName(StringUtils.getViewStr(et_other_name));
            ownerLease.setAccountCode(StringUtils.getViewStr(et_other_code));
            ownerLease.setAccountBank("");
        }
    }

    /**
     * Holds the last bank name delivered to myHandler.
     */
    private String bankName = "";

    // Looks up the bank name for the entered card number in the bundled banks.xml asset
    private void getBankNameByBin(String cardNumber) {
        // Each call parses on a new thread, so the asset read stays off the calling thread;
        // results come back only through myHandler.
        new Thread(() -> {
            try {
                XmlPullParserFactory parserFactory;
                parserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser pullParser = parserFactory.newPullParser();
                InputStream in = mContext.getAssets().open("banks.xml");
                pullParser.setInput(in, "UTF-8");

                int event = pullParser.getEventType();
                boolean isMatch = false;
                String nodeName,
                        bin = "",
                        name = "";
                // The loop stops at the end of the document or right after the first bank element
                // whose bin equals the whole entered text. The comparison is exact, so "622202"
                // matches a bin of "622202" while "6222021234" does not.
                while (event != XmlPullParser.END_DOCUMENT && !isMatch) {
                    nodeName = pullParser.getName();
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if ("bin".equals(nodeName)) {
                                // nextText advances the parser to the bin's END_TAG, so the
                                // following next() moves past that element.
                                bin = pullParser.nextText();
                            } else if ("bankName".equals(nodeName)) {
                                // name is overwritten for every bank parsed, so it holds the
                                // matching bank's name only when isMatch is set; otherwise it is
                                // left holding the last bank read.
                                name = pullParser.nextText();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // The check is made on the closing bank tag, so the bin and bankName
                            // inside that element have already been read.
                            if ("bank".equals(nodeName) && cardNumber.equals(bin)) {
                                isMatch = true;
                            }
                            break;
                    }
                    event = pullParser.next();
                }
                // No message is sent on a miss, so the bank field keeps whatever it held.
                if (isMatch) {
                    // The message carries this lookup's bank name to the handler.
                    Message message = myHandler.obtainMessage();
                    message.obj = name;
                    myHandler.sendMessage(message);
                }

            } catch (XmlPullParserException e) {
                // Parse and read errors are only printed, and the bank field is left unchanged.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();

    }

    /**
     * The no-argument constructor ties this handler to the Looper of the thread that constructs
     * the fragment, so handleMessage runs there rather than on the parsing thread.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message message) {
            bankName = (String) message.obj;
            et_account_bank.setText(bankName);
        }
    };

    @Override
    protected void acceptRxBus(RxBusEvent action) {
        super.acceptRxBus(action);
        // Only events keyed by the card field's id start a lookup. The null check covers events
        // that arrive after the binding has cleared the view fields.
        if (action.getRxBusKey() == R.id.et_account_code) {
            if (et_account_code == null) return;
            String cardNumber = et_account_code.getText().toString();
            // Texts of two characters or fewer are skipped: "62" starts no lookup, "622" does.
            if (cardNumber.length() <= 2) return;
            getBankNameByBin(cardNumber);
        }
    }
}
