/*
 * Shows the device's phone contacts in a list sorted by pinyin initial, lets the user narrow it by
 * typing or jump to a letter with the side bar, and hands the tapped contact back over RxBus.
 * initView loads every contact once through loadContact, sorts them with PinyinComparator and
 * binds them to a ContactAdapter. The full list stays in contasts, and every later search filters
 * from it. Search text passes through doSearch, which strips one kind of special character, then
 * reaches filterData, which rebuilds a filtered, re-sorted list and pushes it into the adapter.
 * Tapping a row posts event key 801 with that contact and closes the screen.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.SearchView;
import com.dravolio.enterprise.widgets.phoneContact.CharacterParser;
import com.dravolio.enterprise.widgets.phoneContact.ContactAdapter;
import com.dravolio.enterprise.widgets.phoneContact.ContactModel;
import com.dravolio.enterprise.widgets.phoneContact.ContactSideBar;
import com.dravolio.enterprise.widgets.phoneContact.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件描述：通讯录<br>
 *
 */
public class AddressListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_address_list);
        setTopBarTitle(R.string.text_all_contacts);
        initView();
    }

    private void initView() {
        sv_contact = (SearchView) findViewById(R.id.sv_contact);
        // characterParser must be set before loadContact runs below, because loadContact uses it
        // to work out each contact's sort letter.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
        ll_customer_his = (LinearLayout) findViewById(R.id.ll_customer_history);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar = (ContactSideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(dialog);
        // Contacts are read on the main thread while the screen is being built. The list is then
        // sorted in place, so the adapter bound below and contasts share the same ordered list.
        contasts = loadContact();
        adapter = new ContactAdapter(this, contasts);
        Collections.sort(contasts,pinyinComparator);
        adapter = new ContactAdapter(this, contasts );
        lv_contacts.setAdapter(adapter);
        lv_contacts.setOnItemClickListener(onItemClickListener);
        sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
        // Each search text change is routed through doSearch, so special characters are cleaned
        // before filtering.
        sv_contact.addSearchListener(s -> doSearch(s));
    }

    private CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    /**
     * Only the name and number columns are requested, and loadContact looks both up by column
     * name.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER };

    private Context context = this;
    private SearchView sv_contact;
    private ListView lv_contacts;
    private TextView dialog;
    private ContactSideBar sideBar;
    private ContactAdapter adapter;
    private LinearLayout ll_customer;
    private LinearLayout ll_customer_his;

    private List<ContactModel> contasts;
    /**
     * ListView中的item点中监听事件
     */
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // The position indexes the adapter, which filterData refills with the filtered list,
            // so the model matches the row the user tapped.
            ContactModel model = (ContactModel) adapter.getItem(position);
            RxBus.getDefault().post(new RxBusEvent<ContactModel>(801, model));
            finish();
        }
    };
    /**
     * 右侧上下导航事件
     */
    ContactSideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener =new ContactSideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            //该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            // -1 means no contact is filed under that letter, so the list stays where it is.
            if (position != -1) {
                lv_contacts.setSelection(position);
            }
        }
    };
    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) {
            return;
        }
    }

    /**
     * 搜索框
     * @param text
     */
    private void doSearch(String text){
        // These are the characters treated as special: slash, backslash, colon, asterisk,
        // ampersand, at sign, percent, parentheses, question mark, angle brackets, pipe, both
        // quotes, newline and tab.
        String topStr = "[/\\:*&@%()?<>|\"'\n\t]";
        int length = text.length();
        boolean flag = false;
        char b = 'a';
        // Empty text skips the scan and goes to filterData, which restores the full list.
        if (length > 0) {
            // Only the first special character found is acted on. Every occurrence of that
            // character is then removed, but other special characters stay. For example, "a/b/c"
            // becomes "abc", while "a/b:c" becomes "ab:c".
            for (int i = 0; i < length; i++) {
                b = text.charAt(i);
                if (topStr.indexOf(b) >= 0) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                // index is where the first removed character sat. It is used as the caret position
                // when the cleaned text is written back into the edit box.
                int index = text.indexOf(b);
                String str = text.replace(String.valueOf(b), "");
                // et_address_name is never assigned in this class; when it is unset, the cleaned
                // text is filtered directly.
                if (et_address_name != null) {
                    et_address_name.setText(str);
                    et_address_name.setSelection(index);
                } else {
                    filterData(str);
                }
            } else {
                filterData(text);
            }
        } else {
            filterData(text);
        }
    }
    /**
     * 为ListView填充数据
     *
     * @return
     */
    private List<ContactModel> loadContact() {

        List<ContactModel> contactsTem = new ArrayList<>();

        ContentResolver conResolver = getContentResolver();
        Cursor cursor = null;
        try {
            // Any exception from the query is swallowed and cursor stays null, so the method then
            // returns an empty list instead of failing.
            cursor = conResolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        }catch (Exception e){
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phoneNumber = cursor
                        .getString(cursor
                                .getColumnIndex(Phone.NUMBER));
                String contactName = cursor
                        .getString(cursor
                                .getColumnIndex(Phone.DISPLAY_NAME));
                ContactModel contactModel = new ContactModel();
                contactModel.setPhoneNumber(phoneNumber);
                contactModel.setContactName(contactName);

                // 汉字转换成拼音，首字母不是英文字母的归到 "#"
                String pinyin=characterParser.getSelling(contactName).substring(0,1).toUpperCase();
                if (pinyin.matches("[A-Z]")){
                    contactModel.setSortLetters(pinyin.toUpperCase());
                }else {
                    contactModel.setSortLetters("#");
                }
                contactsTem.add(contactModel);
            }
        }
        return contactsTem;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<ContactModel> filterDateList = new ArrayList<>();

        // An empty filter reuses contasts itself rather than a copy and shows the letter bar
        // again. Any other filter hides the bar, because letter positions would not match a
        // partial list.
        if (StringUtils.isEmpty(filterStr)) {
            filterDateList = contasts;
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
            filterDateList.clear();
            for (ContactModel sortModel : contasts) {
                String name = sortModel.getContactName();
                String num = sortModel.getPhoneNumber();
                // A contact matches if its name contains the text, if its pinyin spelling starts
                // with it, or if it has a number starting with it. For example, "138" matches the
                // number 13812345678.
                if (name.indexOf(filterStr) != -1
                        || characterParser.getSelling(name).startsWith(filterStr)
                        || !StringUtils.isEmpty(num) && num.startsWith(filterStr)
                        ) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }
    public static class AddressListItem{
        /**
         * 名字
         */
        public String contactName;
        /**
         * 电话号码
         */
        public String phoneNumber;
        /**
         * 联系人Id
         */
        public Long contactid;
        /**
         * 头像Id
         */
        public Long photoid;
    }
    EditText et_address_name;
}
