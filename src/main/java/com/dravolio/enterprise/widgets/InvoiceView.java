/*
 * Shows an invoice text in tv_invoice and, when tv_copy is tapped, puts that text on the system
 * clipboard and shows a short toast. setInvoice replaces the shown text, which is what a later
 * copy takes.
 */
package com.dravolio.enterprise.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.ToolUtils;

public class InvoiceView extends LinearLayout {
    private Context mContext;
    private TextView tv_copy;
    private TextView tv_invoice;
    private CopyClickListener copyClickListener;

    public InvoiceView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public InvoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_invoice, this, true);
        tv_copy = findViewById(R.id.tv_copy);
        tv_invoice = findViewById(R.id.tv_invoice);
        // The lambda ignores the clicked view and copies the invoice text on every tap.
        tv_copy.setOnClickListener(view -> copyInvoice());
    }

    /**
     * Copies whatever tv_invoice shows at tap time as a plain-text clip labelled "text", replacing
     * the current primary clip.
     */
    private void copyInvoice() {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", tv_invoice.getText().toString());
        clipboard.setPrimaryClip(clip);
        ToolUtils.Toast_S("复制成功！");
    }

    public void setInvoice(String invoice) {
        tv_invoice.setText(invoice);
    }

    public void addCopyClickListener(CopyClickListener itemClickListener) {
        this.copyClickListener = itemClickListener;
    }

    public interface CopyClickListener {
        void copyClick();
    }

}
