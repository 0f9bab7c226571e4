package com.syvolin.babycam.voice;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import standin.cloud.BabyVoiceArea;

@RunWith(RobolectricTestRunner.class)
public class BabyVoiceManagerTest {
    private BabyVoiceManager manager;

    @Before
    public void aSignedInAccountWithTwoLullabies() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        voice(9, "Rain");
        voice(4, "Hush");
        signIn("ann@example.com", "pw");
        manager = BabyVoiceManager.Companion.instance("10001");
    }

    @Test
    public void aRefreshFollowsTheServerAndAFailedOneKeepsTheList() throws Exception {
        assertEquals(List.of("Hush", "Rain"), names(manager.getBabyVoiceList(true).blockingGet()));

        SERVER.reset();
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        voice(9, "Rain at night");
        voice(12, "Waves");
        assertEquals(List.of("Rain at night", "Waves"), names(manager.getBabyVoiceList(true).blockingGet()));
        assertEquals(2, manager.getBabyVoiceCount());

        SERVER.failNext("/bs/v8/voice/list", 500);
        assertEquals(List.of("Rain at night", "Waves"), names(manager.getBabyVoiceList(true).blockingGet()));
    }

    private static void voice(long id, String name) throws Exception {
        BabyVoiceArea.of(SERVER).addVoice("10001", new JSONObject().put("id", id).put("name", name)
                .put("length", 20).put("userid", "10001"));
    }

    private static List<String> names(List<BabyVoice> voices) {
        return voices.stream().map(BabyVoice::getName).collect(Collectors.toList());
    }
}
