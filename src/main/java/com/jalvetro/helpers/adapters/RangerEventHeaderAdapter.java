/*
 * Groups the ranger event list under sticky headers. getHeaderId gives each event a key for the
 * calendar day its start falls on, and onBindViewHolder writes that same day as the header text.
 * Both use the park's time zone, or the device default when the event has no park, so the key and
 * the label agree on the day. Events without a start share key 0 and an empty header.
 */
package com.jalvetro.helpers.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvetro.biscayne.R;
import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.jalvetro.models.RangerEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sticky headers for the ranger event list: one header per day the events start on, in the park's time zone.
 */
public class RangerEventHeaderAdapter implements StickyHeadersAdapter<RangerEventHeaderAdapter.HeaderViewHolder> {

    /**
     * Read at the positions the RecyclerView passes, so it is expected to line up with the rows
     * the list shows.
     */
    private List<RangerEvent> rangerEvents;

    public RangerEventHeaderAdapter(List<RangerEvent> rangerEvents) {
        this.rangerEvents = rangerEvents;
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_ranger_event, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder headerViewHolder, int position) {
        RangerEvent rangerEvent = rangerEvents.get(position);
        String dateStr = "";
        if (rangerEvent.getStartAt() != null) {
            // A new formatter is made for each bind and given the event's zone. For example, a
            // start on 4 July 2016 reads "Monday, July 4", with no year.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH);
            sdf.setTimeZone(getTimeZone(rangerEvent));
            dateStr = sdf.format(rangerEvent.getStartAt());
        }
        headerViewHolder.titleView.setText(dateStr);
    }

    @Override
    public long getHeaderId(int position) {
        RangerEvent rangerEvent = rangerEvents.get(position);
        if (rangerEvent.getStartAt() == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance(getTimeZone(rangerEvent));
        calendar.setTime(rangerEvent.getStartAt());
        // Year times 1000 plus day of year (1 to 366) keeps days distinct and in order: 1 February
        // 2016 gives 2016032. Key 0 for a missing start can't match any real date.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    // the park's time zone (Park reads it from its own data, the context is not used)
    private TimeZone getTimeZone(RangerEvent rangerEvent) {
        // A park whose zone string is blank or unknown also ends in the device default, inside
        // Park.getTimeZone.
        return rangerEvent.getPark() != null ? rangerEvent.getPark().getTimeZone(null) : TimeZone.getDefault();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
        }
    }
}
