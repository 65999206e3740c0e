/*
 * Checks the local server's storage calls against the database: sensors with their properties,
 * sensor groups, ozone readings, events, and the daily analysis built from readings. Before each
 * test a server comes from LocalServerFixture. Each test writes rows through the create methods,
 * reads them back through the find methods field by field, and for most kinds removes them and
 * checks they are gone. Readings and events are looked up by a time window and a sensor id, where
 * id 0 matches every sensor.
 */
package com.braratec.local.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braratec.local.LocalServerFixture;
import com.braratec.local.RMILocalServer;
import com.braratec.util.EventData;
import com.braratec.util.GroupData;
import com.braratec.util.OzoneDailyData;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;
import com.braratec.util.SensorProperties;

import java.util.Calendar;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The local server on the shipped schema; each test has its own sensor ids and time window.
 */
public class RMILocalServerImpTest {

    /**
     * Assigned anew before every test by connect().
     */
    private RMILocalServer server;

    @Before
    public void connect() throws Exception {
        server = LocalServerFixture.server();
    }

    // local time of the given day and hour
    private static long time(int year, int month, int day, int hour) {
        Calendar cal = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds, so the same arguments always give
        // the same value to compare with stored timestamps.
        cal.clear();
        // Calendar months start at 0: time(2001, 1, 10, 8) is 10 January 2001, 08:00 local time.
        cal.set(year, month - 1, day, hour, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void sensorKeepsItsPropertiesUntilRemoved() throws Exception {
        SensorData sensor = new SensorData(201, "Port 201", "Lab's room", "bench", "S-201");
        sensor.setSensorName("OZL");
        sensor.setSensorVersion((byte) 3);
        sensor.setDisplayType(SensorData.HIGH_OZONE);
        sensor.setConvertFactor(1.96f);
        sensor.setBaseType(false);
        SensorProperties props = sensor.getSensorProperties();
        props.setUpLimited(0.8f);
        props.setUnitName("ppb");
        props.setSampleRate(30);
        props.setAlarmOn(false);
        props.setUserDefined(true);
        server.createSensor(sensor);

        // Changed after createSensor, so the reads below check that setSensor stores both the
        // sensor fields and its properties: location "Hall" and up limit 0.9, not 0.8.
        sensor.setSensorLocation("Hall");
        props.setUpLimited(0.9f);
        server.setSensor(sensor);

        SensorData read = server.findSensor(201);
        assertEquals("Hall", read.getSensorLocation());
        assertEquals("S-201", read.getSerialNo());
        assertEquals("OZL", read.getSensorName());
        assertEquals(3, read.getSensorVersion());
        assertEquals(SensorData.HIGH_OZONE, read.getDisplayType());
        assertEquals(1.96f, read.getConvertFactor(), 1e-6);
        // The value given to setBaseType is read back through isS900Base.
        assertEquals(false, read.isS900Base());
        SensorProperties readProps = read.getSensorProperties();
        assertEquals(0.9f, readProps.getUpLimited(), 1e-6);
        assertEquals("ppb", readProps.getUnitName());
        assertEquals(30, readProps.getSampleRate());
        assertEquals(false, readProps.getAlarmOn());
        assertEquals(true, readProps.isUserDefined());

        server.removeSensor(201);
        assertNull(server.findSensor(201));
    }

    @Test
    public void groupIsRenamedAndRemovedWithItsSensors() throws Exception {
        // The id findMaxGroupId returns is used as the new group's id.
        int groupId = server.findMaxGroupId();
        server.createSensorGroup(new GroupData(groupId, "North"));
        SensorData sensor = new SensorData(241, "Port 241", "", "", "");
        sensor.setGroupId(groupId);
        server.createSensor(sensor);
        server.updateSensorGroup(new GroupData(groupId, "North wing"));

        // Keeps the name of the last group with this id; it stays null if none is found, and the
        // assertion then fails.
        String name = null;
        for (Object o : server.findAllGroup())
            if (((GroupData) o).getGroupId() == groupId)
                name = ((GroupData) o).getGroupName();
        assertEquals("North wing", name);

        // Both the group row and the sensor 241 it held must be gone afterwards.
        server.deleteSensorGroup(groupId);
        server.removeSensorByGroup(groupId);
        for (Object o : server.findAllGroup())
            assertNotEquals(groupId, ((GroupData) o).getGroupId());
        assertNull(server.findSensor(241));
    }

    @Test
    public void readingsAreFoundAndRemovedByDateAndSensor() throws Exception {
        long t1 = time(2001, 1, 10, 8), t2 = time(2001, 1, 10, 9), t3 = time(2001, 1, 10, 10);
        // Inserted out of order (t3, t1, t2) so the reads below show the results come sorted by
        // timestamp.
        server.createOzoneData(new OzoneData(0, 211, t3, 0.03f, 230, 410));
        server.createOzoneData(new OzoneData(0, 211, t1, 0.01f, 210, 400));
        server.createOzoneData(new OzoneData(0, 211, t2, 0.02f, 220, 405));
        // A second sensor, one millisecond after t2, appears only when looking up id 0.
        server.createOzoneData(new OzoneData(0, 212, t2 + 1, 0.05f));

        Vector one = server.findOzoneByDateID(t1, t3, 211);
        assertEquals(3, one.size());
        OzoneData first = (OzoneData) one.elementAt(0);
        assertEquals(t1, first.getTimeStamp());
        assertEquals(0.01f, first.getOzone(), 1e-6);
        assertEquals(210, first.getTemp());
        assertEquals(400, first.getRH());
        // Given as 0 when created; a positive id on reading means the server assigned it.
        assertTrue(first.getOzoneId() > 0);
        assertEquals(t3, ((OzoneData) one.elementAt(2)).getTimeStamp());
        assertEquals(4, server.findOzoneByDateID(t1, t3, 0).size());

        // The end of the window is inclusive: the t1 and t2 readings of 211 go, while 212 at t2 +
        // 1 and 211 at t3 stay, in time order.
        server.removeOzoneByDateID(t1, t2, 0);
        Vector left = server.findOzoneByDateID(t1, t3, 0);
        assertEquals(2, left.size());
        assertEquals(212, ((OzoneData) left.elementAt(0)).getSensorId());
        assertEquals(t3, ((OzoneData) left.elementAt(1)).getTimeStamp());
    }

    @Test
    public void eventsAreFoundAndRemovedByDateAndSensor() throws Exception {
        long t1 = time(2001, 2, 10, 8), t2 = time(2001, 2, 10, 9);
        // The apostrophe checks that comment text is stored unchanged.
        server.createEventData(new EventData(0, 221, t2, 0.7f, 0.5f, 0.1f, "Ann", "vent's open"));
        server.createEventData(new EventData(0, 221, t1, 0.6f, 0.5f, 0.1f, "Bob", "checked"));
        server.createEventData(new EventData(0, 222, t1, 0.8f, 0.5f, 0.1f, "Ann", ""));

        Vector events = server.findEventDataByDate(t1, t2, 221);
        assertEquals(2, events.size());
        EventData last = (EventData) events.elementAt(1);
        assertEquals(t2, last.getTimeStamp());
        assertEquals(0.7f, last.getCurrentOzone(), 1e-6);
        assertEquals("Ann", last.getStaff());
        assertEquals("vent's open", last.getComments());
        assertEquals(3, server.findEventDataByDate(t1, t2, 0).size());

        // A window of one instant at t1 for sensor 221 removes only Bob's event: 221 drops from 2
        // to 1 and the total from 3 to 2, since 222's t1 event stays.
        server.removeEventDataByDate(t1, t1, 221);
        assertEquals(2, server.findEventDataByDate(t1, t2, 0).size());
        assertEquals(1, server.findEventDataByDate(t1, t2, 221).size());
    }

    @Test
    public void dailyAnalysisGivesMinMaxAverageOfEachDay() throws Exception {
        // Two readings on 10 March give minimum 0.02, maximum 0.06 and average 0.04, temperature
        // average (215 + 235) / 2 = 225, RH average 450; 11 March has one reading, so its averages
        // equal its values.
        server.createOzoneData(new OzoneData(0, 231, time(2001, 3, 10, 8), 0.02f, 215, 400));
        server.createOzoneData(new OzoneData(0, 231, time(2001, 3, 10, 20), 0.06f, 235, 500));
        server.createOzoneData(new OzoneData(0, 231, time(2001, 3, 11, 9), 0.04f, 200, 450));
        // Run twice; finding only two days shows a second run adds no duplicate day rows.
        server.createDailyAnalysis();
        server.createDailyAnalysis();

        long day1 = time(2001, 3, 10, 0), day2 = time(2001, 3, 11, 0);
        Vector days = server.findDailyDataByDate(day1, day2, 231);
        assertEquals(2, days.size());
        OzoneDailyData d1 = (OzoneDailyData) days.elementAt(0);
        // A day row's timestamp is local midnight of that day.
        assertEquals(day1, d1.getTimestamp());
        assertEquals(0.02f, d1.getMinOzone(), 1e-6);
        assertEquals(0.06f, d1.getMaxOzone(), 1e-6);
        assertEquals(0.04f, d1.getAverageOzone(), 1e-6);
        assertEquals(215f, d1.getMinTemp(), 1e-6);
        assertEquals(235f, d1.getMaxTemp(), 1e-6);
        assertEquals(225f, d1.getAveTemp(), 1e-6);
        assertEquals(400f, d1.getMinRH(), 1e-6);
        assertEquals(500f, d1.getMaxRH(), 1e-6);
        assertEquals(450f, d1.getAveRH(), 1e-6);
        OzoneDailyData d2 = (OzoneDailyData) days.elementAt(1);
        assertEquals(day2, d2.getTimestamp());
        assertEquals(0.04f, d2.getAverageOzone(), 1e-6);
        assertEquals(200f, d2.getAveTemp(), 1e-6);
        assertEquals(day2, server.findDailyLatestDate(231));
    }
}
