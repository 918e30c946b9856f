/*
 * Shows Bluetooth devices as rows with name, a "Mac:" address and an icon chosen by whether
 * BluetoothUtils reports the device connected. Only connected rows have a clickable icon, and taps
 * go to an ItemCallback with the row's adapter position. addDevice, removeDevice and clearDevice
 * change the shared list and then send the matching notify call so RecyclerView updates the rows.
 */
package com.dalsavex.tester;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavex.tester.utils.BluetoothUtils;

import java.util.List;

public class DeviceAdapter extends BaseRecyclerAdapter<BluetoothDevice> {

    public DeviceAdapter(Context ctx, List<BluetoothDevice> datas) {
        super(ctx, datas);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_device;
    }

    public interface ItemCallback {
        void onButtonClick(int pos);
    }

    private ItemCallback mCallback;

    public void setItemCallback(ItemCallback callback) {
        mCallback = callback;
    }

    @Override
    public void bindData(BaseRecyclerViewHolder holder, int position, BluetoothDevice data) {
        TextView tv_name = (TextView) holder.findViewById(R.id.tv_name);
        TextView tv_address = (TextView) holder.findViewById(R.id.tv_address);
        ImageView img_remove = (ImageView) holder.findViewById(R.id.img_remove);

        tv_name.setText(data.getName());
        tv_address.setText("Mac:" + data.getAddress());

        // This one check decides both the icon and, below, whether the icon takes clicks.
        boolean connected = BluetoothUtils.isConnected(data);
        img_remove.setImageResource(connected ? R.drawable.icon_info : R.drawable.icon_arrow_right);
        // Only connected devices get a clickable button; passing null clears a listener left over
        // from a recycled row. The position is read at click time, so it stays right after inserts
        // or removals above the row.
        img_remove.setOnClickListener(connected ? (v) -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION appears when the row is leaving the adapter, so such taps are dropped.
            if (null != mCallback && pos != RecyclerView.NO_POSITION) {
                mCallback.onButtonClick(pos);
            }
        } : null);
    }

    public void addDevice(int pos, BluetoothDevice device) {
        // The list change comes before the notify call, so RecyclerView sees the new size, for
        // example five items after inserting into four.
        mDatas.add(pos, device);
        notifyItemInserted(pos);
    }

    public void removeDevice(int pos) {
        // With an empty list the method returns without changing anything or notifying.
        if (mDatas.size() == 0) {
            return;
        }

        mDatas.remove(pos);
        notifyItemRemoved(pos);
    }

    public void clearDevice() {
        mDatas.clear();
        // Every position is gone after clear, so all rows are rebound instead of being removed one
        // by one.
        notifyDataSetChanged();
    }
}
