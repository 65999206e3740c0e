/*
 * Names a sensor group and links it to two client views that show it, a real-time frame and a
 * logged-data view. removeSensor, groupRepaint and addOzoneData forward to whichever views have
 * been attached and skip any that are still null, so a group can be used before or without its
 * views.
 */
package com.braratec.util;

import com.braratec.local.client.GroupLoggedDataView;
import com.braratec.local.client.GroupRealViewFrame;
import com.braratec.local.client.OzoneSensor;

import java.io.Serializable;

public class GroupData implements Serializable
{
    private int groupId;
    private String name;
    private GroupRealViewFrame groupView;
    /**
     * Written only by setLoggedGroupView and has no getter; it is reached only through
     * removeSensor and groupRepaint.
     */
    private GroupLoggedDataView groupLogView;

    public GroupData()
    {
    }

    public GroupData(int groupId, String name)
    {
        this.groupId = groupId;
        this.name = name;
    }

    public int getGroupId()
    {
        return groupId;
    }

    public String getGroupName()
    {
        return name;
    }

    public void setGroupName( String name )
    {
        this.name = name;
    }

    public void setGroupView( GroupRealViewFrame view )
    {
        groupView = view;
    }

    public GroupRealViewFrame getGroupView()
    {
        return groupView;
    }

    public void setLoggedGroupView( GroupLoggedDataView view )
    {
        groupLogView = view;
    }

    public void removeSensor( OzoneSensor s)
    {
        if (groupView != null)
            groupView.removeSensor(s);

        if (groupLogView != null)
            groupLogView.removeGroupSensor(s);
    }

    public void groupRepaint()
    {
        if (groupView != null)
            groupView.repaint();
        
        if (groupLogView != null)
            groupLogView.repaint();
    }

    /**
     * New readings reach only the real-time view; the logged-data view is not updated here.
     */
    public void addOzoneData(OzoneData data)
    {
        if (groupView != null)
            groupView.addOzoneData(data);
    }

    /**
     * Returns the name as stored, which is null for an object built with the no-argument
     * constructor.
     */
    public String toString() {return name;}
        
}
