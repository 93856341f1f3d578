package com.jalvetro.biscayne.profile;

import com.jalvetro.biscayne.JalvetroBaseActivity;
import com.jalvetro.models.Accomplishment;

import java.util.ArrayList;
import java.util.List;

public abstract class JalvetroShareableActivity extends JalvetroBaseActivity
{
    /**
     * Override this method to give the accomplishments the screen can share
     *
     * @return the accomplishments to share, none by default
     */
    protected List<Accomplishment> getAccomplishmentsForSharing()
    {
        return new ArrayList<>();
    }
}
