/*
 * Lists stored remote user accounts, each row showing login, server, first and last name and a
 * fixed person icon. One row at a time is highlighted green as selected, starting with the first.
 * Tapping a row moves the highlight by redrawing the old and new rows. Each row's options icon
 * opens a popup menu whose items hand that row's user to the CallBackCaller to test login, forget
 * the user, start a forgotten-password request or change the password.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.models.UserModel;

import java.util.ArrayList;

public class RemoteUsersAdapter extends RecyclerView.Adapter<RemoteUsersAdapter.ViewHolder> {
    public final String TAG="RemoteUsersAdapter";
    private ArrayList<UserModel> userArray;
    Context context;
    /**
     * Index of the highlighted row; starting at 0 selects the first row before any tap.
     */
    int selected_position=0;
    CallBackCaller callBackCaller;

    /**
     * The holder is its own menu listener, so a menu pick resolves to this row's current position.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        ImageView userImage,optionsMenu;
        TextView userName,firstName,lastName,serverUrl;
        ViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.userImage);
            userName =itemView.findViewById(R.id.userName);
            firstName =itemView.findViewById(R.id.firstName);
            lastName=itemView.findViewById(R.id.lastName);
            serverUrl=itemView.findViewById(R.id.serverUrl);
            optionsMenu=itemView.findViewById(R.id.options_menu);

            optionsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A new popup anchored on the tapped icon is built each time.
                    PopupMenu popup=new PopupMenu(context,view);
                    popup.setOnMenuItemClickListener(ViewHolder.this);
                    MenuInflater inflater=popup.getMenuInflater();

                    inflater.inflate(R.menu.remote_user_context_menu,popup.getMenu());
                    popup.show();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Redraws the old row to clear its highlight, then the new one to paint it;
                    // for example, selected 0 and a tap on row 3 rebinds rows 0 and 3, turning 0
                    // transparent and 3 green.
                    notifyItemChanged(selected_position);
                    selected_position = getAdapterPosition();
                    notifyItemChanged(selected_position);
                }
            });

        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // act on the user of this row, not the last one bound
            int position = getAdapterPosition();
            // A row without a position (removed, or not yet laid out after a refresh) gets no action.
            if (position == RecyclerView.NO_POSITION) return true;
            // Looked up when the item is picked, so the user matches the row even after the list
            // has shifted.
            UserModel rowUser = userArray.get(position);
            Log.d(TAG,"remote user ="+rowUser.toString());
            switch (menuItem.getItemId()){
                case R.id.menu_test:
                    callBackCaller.testLogin(rowUser);
                    return true;
                case R.id.menu_forget:
                    callBackCaller.forgetUser(rowUser);
                    return true;
                case R.id.menu_forgotpwd:
                    callBackCaller.forgotPassword(rowUser);
                    return true;
                case R.id.menu_change_pwd:
                    callBackCaller.changePassword(rowUser);
                    return true;
                   default:
                    // Unknown items return false so the menu does not treat them as handled.
                    return false;

            }
        }
    }


    /**
     * Keeps the list by reference; changes to it need a notify call before the rows update.
     */
    public RemoteUsersAdapter(ArrayList<UserModel> userList, Context context, CallBackCaller callBackCaller){
        userArray=userList;
        this.context = context;
        this.callBackCaller=callBackCaller;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.remote_user_adapter_layout,parent,false);
        return new ViewHolder(v);
    }
    /**
     * Holds whichever user was bound last and is overwritten by every bind; menu picks read the
     * row's own user instead.
     */
    UserModel remoteUser;
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        remoteUser = this.userArray.get(position);
        holder.userName.setText(remoteUser.getLogin());
        holder.serverUrl.setText(remoteUser.getServer_logged_in());
        holder.firstName.setText(remoteUser.getFirstname());
        holder.lastName.setText(remoteUser.getLastname());
        holder.userImage.setImageResource(R.drawable.ic_baseline_person_24);
        // Both branches set the background, so a recycled row never keeps a stale green highlight.
        holder.itemView.setBackgroundColor(selected_position == position ? Color.GREEN : Color.TRANSPARENT);
    }
    @Override
    public int getItemCount() {
        return this.userArray.size();
    }
    /**
     * Receives the row's user for each menu action; the adapter only routes and does no account
     * work itself.
     */
    public interface CallBackCaller{
        void  forgetUser(UserModel userModel);
        void  testLogin(UserModel userModel);
        void  changePassword(UserModel userModel);
        void  forgotPassword(UserModel userModel);
    }
}
