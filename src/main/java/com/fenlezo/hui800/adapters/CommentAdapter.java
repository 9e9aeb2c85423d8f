/*
 * Shows one comment per row: its content, its post time passed through Hui800Utils.splitDate, and
 * the poster's name after 来自：. Row views are inflated once and cached in a ViewHolder tag. Every
 * call then rebinds them from getList() at the given position.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Comment;
import com.fenlezo.hui800.utils.Hui800Utils;

/**
 * 优惠评价
 *
 */

public class CommentAdapter extends AbstractListAdapter<Comment> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // The comment is fetched before the reuse check, so position must be within the list.
        Comment comment = getList().get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_comment, null);
            mHolder = new ViewHolder();
            mHolder.contentTv = (TextView) convertView
                    .findViewById(R.id.tv_comment_content);
            mHolder.postTimeTv = (TextView) convertView
                    .findViewById(R.id.tv_comment_date);
            mHolder.userNameTv = (TextView) convertView
                    .findViewById(R.id.tv_comment_user_name);
            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.contentTv.setText(comment.content);
        mHolder.postTimeTv.setText(Hui800Utils.splitDate(comment.postTime));
        // The poster is shown after the fixed prefix. A null postUser would appear as the text
        // null.
        mHolder.userNameTv.setText("来自：" + comment.postUser);

        return convertView;
    }

    /**
     * Caches the three text views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView contentTv;
        TextView postTimeTv;
        TextView userNameTv;
    }

}
