/*
 * Checks the text and spinner visibility that a ListFooterView shows in each of its states. The
 * spinner shows after setLoading and is gone after setLoadFinish and after setNoData(message).
 * setLoadFinish offers a tap to load more, and setLoadLastPage says there is no more data.
 * setNoData() shows a fixed no-data text, while setNoData(message) shows the message it is given.
 */
package com.fenlezo.hui800.components;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.hui800.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListFooterViewTest {

    @Test
    public void footerShowsSpinnerOnlyWhileLoadingAndSaysWhetherMoreCanLoad() {
        ListFooterView footer = new ListFooterView(RuntimeEnvironment.getApplication());
        View spinner = footer.findViewById(R.id.pro_list_footer);
        TextView text = (TextView) footer.findViewById(R.id.tv_list_footer);

        footer.setLoading();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals("正在加载...", text.getText().toString());
        footer.setLoadFinish();
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals("点击加载更多", text.getText().toString());
        footer.setLoadLastPage();
        assertEquals("没有更多数据了", text.getText().toString());
        footer.setNoData();
        assertEquals("没有相关数据", text.getText().toString());
        footer.setNoData("获取数据失败!");
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals("获取数据失败!", text.getText().toString());
    }
}
