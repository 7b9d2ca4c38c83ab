/*
 * Lets the user pick a start and end date and asks the server for past orders in that range. Both
 * date views open a DatePickerDialog that shares one listener, and TIME_TYPE records which view
 * gets the result. The query button validates the texts, converts them to year-month-day strings,
 * shows a cancelable progress dialog and sends CMD_QUERY_HISTORICAL_RECORDS. The reply arrives
 * later through receiveData, which closes the dialog and shows either the error or the order list.
 */
package com.belmeza.carsclient.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.adapter.CarOrderHistoryAdapter;
import com.belmeza.carsclient.base.BaseActivity_;
import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.VehiclesOrderHistory;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryOrderQueryActivity extends BaseActivity_
{
    private RecyclerView listorderhistory;
    private Button btnqueryorder;
    private CarOrderHistoryAdapter adapter;
    /**
     * mYear, mMonth and mDay hold the last picked date, starting at today. Both pickers open on
     * it, so the second picker starts on the date chosen in the first. mMonth is zero-based like
     * Calendar.MONTH.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private TextView tvqueryend;
    private TextView tvquerystart;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private String timeStart = "";
    private String timeEnd = "";


    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_history_order_query;
    }

    @Override
    protected String SetTitile()
    {
        return "行程查询";
    }

    @Override
    protected void initView()
    {
        listorderhistory = findViewById(R.id.list_order_history);
        btnqueryorder = findViewById(R.id.btn_query_order);
        tvqueryend = findViewById(R.id.tv_query_end);
        tvquerystart = findViewById(R.id.tv_query_start);
        listorderhistory.setLayoutManager(new LinearLayoutManager(contextBase));
        adapter = new CarOrderHistoryAdapter(contextBase);
        listorderhistory.setAdapter(adapter);
        Calendar cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);

        onDateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker datePicker, int year, final int month, final int day)
            {
                mYear = year;
                mMonth = month;
                mDay = day;
                String showDate = "0";
                // DatePicker months are zero-based, hence the +1 below. The four branches pad a
                // single-digit month or day with a leading zero, so the text always has the form
                // yyyy年MM月dd日.
                if ((mMonth + 1) < 10)
                {
                    if (mDay < 10)
                    {
                        showDate = new StringBuffer().append(mYear).append("年").append("0").append(mMonth + 1).append("月").append("0").append(mDay).append("日").toString();
                    } else
                    {
                        showDate = new StringBuffer().append(mYear).append("年").append("0").append(mMonth + 1).append("月").append(mDay).append("日").toString();
                    }
                } else
                {
                    if (mDay < 10)
                    {
                        showDate = new StringBuffer().append(mYear).append("年").append(mMonth + 1).append("月").append("0").append(mDay).append("日").toString();
                    } else
                    {
                        showDate = new StringBuffer().append(mYear).append("年").append(mMonth + 1).append("月").append(mDay).append("日").toString();
                    }
                }

                // TIME_TYPE is set by the click handler that opened the dialog, so the picked date
                // lands in the view that was tapped.
                if (TIME_TYPE == 0)
                {
                    tvquerystart.setText(showDate);
                } else if (TIME_TYPE == 1)
                {
                    tvqueryend.setText(showDate);
                }
            }
        };
    }

    /**
     * 0 selects the start view and 1 the end view; this is needed because both dialogs share
     * onDateSetListener.
     */
    int TIME_TYPE = 0;

    @Override
    protected void initData()
    {
        tvquerystart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TIME_TYPE = 0;
                DatePickerDialog dialog = new DatePickerDialog(HistoryOrderQueryActivity.this, onDateSetListener, mYear, mMonth, mDay);
                dialog.show();
            }
        });
        tvqueryend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TIME_TYPE = 1;
                DatePickerDialog dialog = new DatePickerDialog(HistoryOrderQueryActivity.this, onDateSetListener, mYear, mMonth, mDay);
                dialog.show();
            }
        });
    }

    @Override
    protected void initListen()
    {
        btnqueryorder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                timeStart = tvquerystart.getText().toString().trim();
                timeEnd = tvqueryend.getText().toString().trim();
                // Empty text is refused with a prompt naming the missing date, and no request is
                // sent.
                if (timeStart.equals("") || timeStart == null)
                {
                    CustomToast.show(contextBase, ToolsUtils.getString(R.string.query_order_time_start));
                    return;
                }
                if (timeEnd.equals("") || timeEnd == null)
                {
                    CustomToast.show(contextBase, ToolsUtils.getString(R.string.query_order_time_end));
                    return;
                }
                // Only the text before 年, the year, is compared; the query is refused when start
                // and end fall in different years.
                if (!timeStart.split("年")[0].equals(timeEnd.split("年")[0]))
                {
                    CustomToast.show(contextBase, ToolsUtils.getString(R.string.query_order_time_error));
                    return;
                }
                // Converts the display form to a dash-separated date, so yyyy年MM月dd日 becomes
                // yyyy-MM-dd, which is what the bundle carries.
                timeStart = timeStart.replace("年", "-").replace("月", "-").replace("日", "");
                timeEnd = timeEnd.replace("年", "-").replace("月", "-").replace("日", "");
                // The cancel listener is empty, so cancelling only hides the dialog; the request
                // is still sent and a later reply still reaches receiveData.
                ProgressDialogHelper.showCanCancel(contextBase, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {

                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("startTime", timeStart);
                bundle.putString("endTime", timeEnd);
                SocketRequest.getInstance().sendMsg(Constant.CMD_QUERY_HISTORICAL_RECORDS, bundle);

            }
        });
    }

    @Override
    protected void receiveData(Object data)
    {
        // Dismissed for every reply, including data of types that neither branch below handles.
        ProgressDialogHelper.dismiss();
        if (data instanceof NetErr)
        {
            NetErr netErr = (NetErr) data;
            CustomToast.show(contextBase, netErr.getErr_msg());
        }
        if (data instanceof VehiclesOrderHistory)
        {
            VehiclesOrderHistory orderHistory = (VehiclesOrderHistory) data;
            // Copies the entries into a new list for the adapter; addAll throws
            // NullPointerException if getLists() returns null.
            List currentData = new ArrayList<>();
            currentData.addAll(orderHistory.getLists());
            Log.i("xxxxxxxxxx","收到历史------"+currentData.size());

            adapter.setData(currentData);
            // An empty result is still passed to the adapter, and then the no-data toast is shown.
            if (currentData.size() == 0)
            {
                CustomToast.show(contextBase, "没有数据");
            }
        }
    }
}
