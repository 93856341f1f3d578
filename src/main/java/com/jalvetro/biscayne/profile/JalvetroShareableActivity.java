package com.jalvetro.biscayne.profile;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.jalvetro.biscayne.JalvetroBaseActivity;
import com.jalvetro.biscayne.R;
import com.jalvetro.models.Accomplishment;

import java.util.List;

public abstract class JalvetroShareableActivity extends JalvetroBaseActivity
{
    /**
     * Override this method to give the accomplishments the screen can share
     *
     * @return the accomplishments to share, or null when the screen shares none (the default)
     */
    protected List<Accomplishment> getAccomplishmentsForSharing()
    {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (this.getAccomplishmentsForSharing() != null)
        {
            menu.add(Menu.NONE, R.id.menu_action_share, Menu.NONE, R.string.share);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != R.id.menu_action_share)
        {
            return super.onOptionsItemSelected(item);
        }

        List<Accomplishment> accomplishments = this.getAccomplishmentsForSharing();
        if (accomplishments == null || accomplishments.isEmpty())
        {
            Toast.makeText(this, R.string.empty_list, Toast.LENGTH_SHORT).show();
            return true;
        }

        StringBuilder text = new StringBuilder(this.getString(R.string.my_checkins)).append(":");
        for (Accomplishment accomplishment : accomplishments)
        {
            text.append("\n").append(accomplishment.getTitle());
        }
        text.append("\n\n").append(this.getString(R.string.sharedvia));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.my_checkins));
        shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        this.startActivity(Intent.createChooser(shareIntent, this.getString(R.string.action_share)));
        return true;
    }
}
