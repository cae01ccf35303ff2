/*
 * Checks Network.getRequest and CallBack against handlers registered on BackendServer. A query
 * must arrive decoded with its special characters intact and carry the app's cookies, and a reply
 * that does not parse into the callback's entity reaches doFailure as "parse error". A reply
 * stored under a cache key is handed to a later callback's doCache. Callbacks append to results,
 * and each request is followed by a wait because replies arrive asynchronously.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrora.android.quzufang.entity.APPHomeEntity;
import com.lorrora.android.quzufang.entity.DataEntity;
import com.lorrora.android.quzufang.entity.TipEntity;
import com.lorrora.android.quzufang.net.CallBack;
import com.lorrora.android.quzufang.net.Network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Response;

@RunWith(AppTestRunner.class)
public class NetworkTest {

    /**
     * Collects what the callbacks receive; a new instance is made per test, and it is cleared
     * between phases within one test.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Answers what the stand-in received: the decoded query and the Cookie header.
        BackendServer.register(BackendServer.API + "echo", r -> Response.ok(r.params + " | " + r.header("Cookie")));
    }

    /** Keys and values reach the server intact, and the request carries the app's cookies. */
    @Test
    public void getRequestEncodesQueryAndSendsCookies() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // A space, "&", "=" and "?" would break the query unless encoded, so an intact echo shows
        // the encoding round-trips.
        params.put("key word", "中&=?");
        params.put("b", "2");
        Network.getRequest("echo", params, new CallBack<DataEntity>(DataEntity.class) {
            @Override
            public void doSuccess(DataEntity entity) {
                results.add(entity.getData());
            }

            @Override
            public void doFailure(String msg) {
                results.add("failure " + msg);
            }
        });
        TestSupport.waitFor(() -> !results.isEmpty());
        String echo = (String) results.get(0);
        // The decoded parameters come before the separator, and the Cookie header follows it.
        assertTrue(echo, echo.startsWith("{b=2, key word=中&=?} | "));
        assertTrue(echo, echo.contains("device=android") && echo.contains("appid=APPID_NORMAL") && echo.contains("device_id="));
    }

    /** A reply that does not fit the entity goes to doFailure; a cached reply is handed to doCache. */
    @Test
    public void callBackParseFailureAndCacheReplay() {
        // The echo reply parses into DataEntity in the first test but not into TipEntity here, so
        // this callback gets doFailure.
        Network.getRequest("echo", null, new CallBack<TipEntity>(TipEntity.class) {
            @Override
            public void doSuccess(TipEntity entity) {
                results.add(entity);
            }

            @Override
            public void doFailure(String msg) {
                results.add(msg);
            }
        });
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals("parse error", results.get(0));

        results.clear();
        CallBack<APPHomeEntity> first = new CallBack<APPHomeEntity>(APPHomeEntity.class) {
            @Override
            public void doSuccess(APPHomeEntity entity) {
                results.add(entity);
            }

            @Override
            public void doFailure(String msg) {
            }
        };
        // The cache key is set before the request, so the successful mobindex reply is stored
        // under "home".
        first.setCacheKey("home");
        Network.getRequest("mobindex", null, first);
        TestSupport.waitFor(() -> !results.isEmpty());
        results.clear();
        // No request is made and the assertion follows without waiting, so doCache must run
        // synchronously inside setCacheKey with the entity stored earlier.
        new CallBack<APPHomeEntity>(APPHomeEntity.class) {
            @Override
            public void doCache(APPHomeEntity entity) {
                // Index 1 of rent_type is the half-year entry, matching the second radio button on
                // the home page.
                results.add(entity.getData().rent_type.get(1).indexname);
            }

            @Override
            public void doSuccess(APPHomeEntity entity) {
            }

            @Override
            public void doFailure(String msg) {
            }
        }.setCacheKey("home");
        assertEquals("[半年付房租]", results.toString());
    }
}
