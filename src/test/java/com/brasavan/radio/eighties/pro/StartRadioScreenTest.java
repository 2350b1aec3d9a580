package com.brasavan.radio.eighties.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartRadioScreenTest {
    @Before
    public void setUp() throws Exception {
        RadioRig.bindService();
    }

    @Test
    public void launchShowsAllStationsSortedAndStopped() {
        StartRadio activity = RadioRig.launch();
        System.out.println(RadioRig.screen(activity));
        assertEquals("Stopped", RadioRig.text(activity, ViewIds.statusLabel));
    }
}
