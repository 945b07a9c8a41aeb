/*
 * Parses server replies shaped as code, msg and body into GenericResult and checks its accessors.
 * Code 0 yields the body mapped onto Book's fields by name. A non-zero code, text that is not
 * JSON, or a body that does not fit Book each surface as null or as an HttpParseException.
 */
package com.torbedor.app.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericResultTest {

    static class Book {
        String name;
        int chapters;
    }

    @Test
    public void successGivesTheParsedBody() throws Exception {
        GenericResult<Book> r = new GenericResult<>("{\"code\":0,\"msg\":\"ok\",\"body\":{\"name\":\"A\",\"chapters\":12}}", Book.class);
        Book book = r.getOrThrow(false);
        assertEquals("A", book.name);
        assertEquals(12, book.chapters);
    }

    @Test
    public void errorCodeMalformedTextAndBadBodyAreReported() {
        GenericResult<Book> denied = new GenericResult<>("{\"code\":403,\"msg\":\"denied\",\"body\":{\"name\":\"A\"}}", Book.class);
        assertNull(denied.getOrNull(false));
        // Passing true returns the body despite the 403 code, while false honours the code and
        // gives null.
        assertEquals("A", denied.getOrNull(true).name);
        try {
            denied.getOrThrow(false);
            fail();
        } catch (HttpParseException e) {
            assertEquals(403, e.getCode());
            assertEquals("denied", e.getMessage());
        }

        assertEquals(GenericResult.CODE_INVALID, new GenericResult<Book>("not json", Book.class).getCode());

        // A string where chapters needs an int makes the body unparsable, reported as CODE_INVALID
        // even though code is 0.
        GenericResult<Book> bad = new GenericResult<>("{\"code\":0,\"body\":{\"chapters\":\"many\"}}", Book.class);
        assertNull(bad.getOrNull(false));
        try {
            bad.getOrThrow(false);
            fail();
        } catch (HttpParseException e) {
            assertEquals(GenericResult.CODE_INVALID, e.getCode());
        }
    }
}
