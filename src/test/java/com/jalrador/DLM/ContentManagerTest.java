package com.jalrador.DLM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class ContentManagerTest extends CoreTestBase {
    @Test
    public void statusGoesThroughInitializingAndUpdatingToActiveForEveryDelegate() {
        assertEquals(Arrays.asList(ContentManager.Status.STATUS_INITIALIZING, ContentManager.Status.STATUS_ACTIVE), events.statuses);
        Recorder late = new Recorder(manager);
        late.activate();
        assertEquals(1, late.dirty);
        waitFor(() -> late.statuses.contains(ContentManager.Status.STATUS_ACTIVE) && events.statuses.size() == 3);

        late.delete();
        manager.update();
        waitFor(() -> events.statuses.size() == 5);
        assertEquals(Arrays.asList(ContentManager.Status.STATUS_UPDATING, ContentManager.Status.STATUS_ACTIVE), events.statuses.subList(3, 5));
        assertEquals(1, late.statuses.size());
    }

    @Test
    public void signInByPageAndByCodeGiveCredentials() throws Exception {
        manager.authenticateFromURL(service.url() + "/signin");
        assertFalse(manager.hasUserCredentials());
        signIn("demo");
        assertTrue(manager.hasUserCredentials());
        assertEquals("demo", manager.getDisplayUserCredentials());
        assertEquals(ContentManager.DeviceStatus.DEVICE_AUTHORIZED, manager.deviceStatus());

        manager.setServiceURL(service.url());
        waitFor(() -> !manager.hasUserCredentials());
        manager.startCodeSignin();
        waitFor(() -> events.finished(ContentManager.getTASK_CODE_SIGNIN_PREPARE()) != null);
        assertEquals("TASK_RESULT_SUCCEEDED:" + manager.getCodeSigninCode(), events.finished(ContentManager.getTASK_CODE_SIGNIN_PREPARE()));
        get(manager.getCodeSigninURL() + "/submit?code=" + manager.getCodeSigninCode() + "&account=empty");
        waitFor(() -> events.finished(ContentManager.getTASK_CODE_SIGNIN_RESULT()) != null);
        assertEquals("empty", manager.getDisplayUserCredentials());
    }

    @Test
    public void listsAreSectionedFilteredAndSearched() throws Exception {
        SectionedContentItemList list = new SectionedContentItemList();
        assertEquals(ContentManager.ItemListResult.LIST_RESULT_NO_ACCOUNT, manager.getItemList("", "/titles", 0, list.getBase()));
        signIn("demo");
        assertFalse(manager.empty());
        assertTrue(manager.categories().get(0).type() == ContentCategory.CategoryType.CATEGORY_CATEGORIES);
        assertEquals(ContentCategory.CategoryType.CATEGORY_SHOP, manager.categories().findByPath("/categories/shop").type());

        list.setSectionType(SectionedContentItemList.SectionType.SECTION_EXPANDED);
        assertEquals(ContentManager.ItemListResult.LIST_RESULT_ITEMS, manager.getItemList("", "/artists", 0, list.getBase()));
        assertEquals("Ana Ruiz", list.get(0).getFirst());
        assertNull(list.get(0).getSecond());
        assertEquals("Harbour Lights", list.get(1).getSecond().title());
        assertEquals(GroupedContentItemList.getGROUP_UNKNOWN(), list.get(list.size() - 1).getFirst());

        SectionedContentItemList flat = new SectionedContentItemList();
        assertEquals(ContentManager.ItemListResult.LIST_RESULT_ITEMS, manager.getItemList("HARBOUR", "/titles", 0, flat.getBase()));
        assertEquals(2, flat.size());
        assertEquals(1, flat.getPosition(manager.findItemByID("v1")));
        assertEquals(ContentManager.ItemListResult.LIST_RESULT_EMPTY_SEARCH, manager.getItemList("nothing", "/titles", 0, flat.getBase()));
        assertEquals(0, flat.size());
        manager.getItemList("", "/recent", ContentManager.ItemListOptions.LIST_OPTION_ONLY_STREAMING.swigValue(), flat.getBase());
        assertEquals(Arrays.asList("m1", "v1"), Arrays.asList(flat.get(0).getSecond().contentID(), flat.get(1).getSecond().contentID()));
        assertEquals(ContentManager.ItemListResult.LIST_RESULT_EMPTY, manager.getItemList("", "/categories/shop", 0, flat.getBase()));

        manager.findItemByID("b1").remove(true);
        waitFor(() -> !events.changes.isEmpty() && events.changes.get(events.changes.size() - 1).isListUpdateRequired());
        manager.getItemList("", "/categories/books", 0, flat.getBase());
        assertEquals(0, flat.size());
    }

    @Test
    public void emptyAccountReportsEmptyCloud() throws Exception {
        signIn("empty");
        assertTrue(manager.empty());
        assertEquals(ContentManager.ItemListResult.LIST_RESULT_EMPTY_CLOUD, manager.getItemList("", "/titles", 0, new SectionedContentItemList()));
    }
}
