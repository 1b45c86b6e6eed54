/*
 * Tests parseCoreResults. It turns a core reply into an options map holding an "action" code, an
 * optional "error" DocumentReaderException and, when containers are present, a "docReaderResults"
 * object. The tests check how containers of each result type are merged into one results object.
 * They also check how the action follows ProcessingFinished, the light types and the singleton's
 * UV torch flag. Last, they check how null, empty, malformed and text-free replies are reported.
 */
package com.ralnevio.documentreader.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderTextField;
import com.ralnevio.documentreader.api.results.DocumentReaderValue;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderAuthenticityCheck;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderSecurityFeatureCheck;

import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocReaderResultsJsonParserTest {

    // A core reply with every kind of container; the lexical container comes before the text it
    // judges, and the graphics and authenticity containers are of page 1.
    private static final String REPLY = ("{'ProcessingFinished':1,'ChipPage':1,'ContainerList':{'List':["
            + "{'result_type':15,'LexicalAnalysis':[{'fieldType':8,'lcid':0,'status':0,"
            + "  'values':[{'sourceType':17,'validity':0,'comparison':{'1033':1}}]}]},"
            + "{'result_type':3,'page_idx':0,'TextFields':[{'fieldType':8,'lcid':0,'value':'A^B','originalValue':'A^B'}]},"
            + "{'result_type':17,'page_idx':1,'TextFields':[{'fieldType':8,'lcid':0,'value':'AB'},"
            + "  {'fieldType':2,'lcid':1033,'value':'X'}]},"
            + "{'result_type':37,'page_idx':1,'Images':{'fieldList':[{'fieldType':207,"
            + "  'valueList':[{'lightIndex':6,'containerType':37,'value':'AQID'}]}]}},"
            + "{'result_type':85,'page_idx':1,'DocumentPosition':{'Width':100,'LeftTop':{'x':1,'y':2}}},"
            + "{'result_type':9,'page_idx':0,'OneCandidate':{'ID':5,'DocumentName':'Card','FDSIDList':{'dType':12}}},"
            + "{'result_type':20,'page_idx':1,'AuthenticityCheckList':{'Count':1,'List':[{'Type':1,"
            + "  'List':[{'Status':1,'ElementType':3},{'Status':2,'ElementRect':{'left':1,'right':5}}]}]}},"
            + "{'result_type':5,'page_idx':0,'DocBarCodeInfo':{'pArrayFields':[{'bcType_DECODE':3,'bcCodeResult':0}]}},"
            + "{'result_type':104,'TDocBinaryInfo':{'RFID_BINARY_DATA':{'RFID_Session_Data':{'TotalBytesSent':10},"
            + "  'RFID_Session_Data_Status':{'overallStatus':1}}}}"
            + "]}}").replace('\'', '"');

    /**
     * Unwraps the results object, giving null when the key is absent.
     */
    private static DocumentReaderResults results(Map<String, Object> options) {
        return (DocumentReaderResults) options.get("docReaderResults");
    }

    @Test
    public void parsesEveryContainerOfACoreReply() {
        // ProcessingFinished 1 with no light types gives action 1.
        Map<String, Object> options = DocReaderResultsJsonParser.parseCoreResults(REPLY);
        assertEquals(1, options.get("action"));
        DocumentReaderResults docs = results(options);

        // one field per type and lcid, its values tagged with their container's source and page
        DocumentReaderTextField field = docs.getTextFieldByType(8, 0);
        // The field of type 8 and lcid 0 gathers one value from the type 3 container and one from
        // the type 17 container instead of making two fields.
        assertEquals(2, field.values.size());
        // Only two fields result: (8, 0) and (2, 1033).
        assertEquals(2, docs.textResult.fields.size());
        // With no source given, the value from the type 3 container is returned, with its ^ turned
        // into a line break.
        assertEquals("A\nB", docs.getTextFieldValueByType(8));
        assertEquals("AB", docs.getTextFieldValueByTypeAndSource(8, 17));
        // The lexical entry names source 17, so its comparison and validity land on the second
        // value, even though the lexical container comes first in the list. The page index 1 comes
        // from that value's own container.
        DocumentReaderValue lexed = field.values.get(1);
        assertEquals(1, lexed.pageIndex);
        assertEquals(Integer.valueOf(1), lexed.comparison.get(1033));
        assertEquals(0, lexed.validity);
        // The field takes status 0 from its lexical entry.
        assertEquals(0, field.status);
        // A field with no lexical entry reports status 2.
        assertEquals(2, docs.getTextFieldStatusByType(2, 1033));
        assertEquals("X", docs.getTextFieldValueByType(2));
        // With one field at 0 and one at 2, the text result status is 0.
        assertEquals(0, docs.textResult.status);

        assertNotNull(docs.getGraphicFieldByType(207, 37, 1));
        // The image lookup filters by page, and only page 1 holds this image.
        assertNull(docs.getGraphicFieldByType(207, 37, 0));
        // data holds the decoded bytes of the base64 value, three here.
        assertEquals(3, docs.getGraphicFieldByType(207, 37, 1).data.length);

        assertEquals(1, docs.documentPosition.get(0).pageIndex);
        assertEquals(2, docs.documentPosition.get(0).leftTop.y);
        // The document type's ID comes from the OneCandidate ID of the type 9 container.
        assertEquals(5, docs.documentType.get(0).documentID);

        DocumentReaderAuthenticityCheck check = docs.authenticityResult.checks.get(0);
        assertEquals(1, check.pageIndex);
        // The element that carries an ElementRect is parsed as a security feature check.
        assertTrue(check.elements.get(1) instanceof DocumentReaderSecurityFeatureCheck);
        // The check's elements have statuses 1 and 2, and the authenticity result reports 1.
        assertEquals(1, docs.authenticityResult.getStatus());

        assertEquals(3, docs.barcodeResult.fields.get(0).barcodeType);
        assertEquals(10, docs.rfidSessionData.totalBytesSent);
        assertEquals(1, docs.rfidSessionData.sessionDataStatus.overallStatus);
        // All the checked parts combine to an overall result of 0.
        assertEquals(0, docs.getOverallResult());
    }

    @Test
    public void actionFollowsStatusAndLights() {
        // Status 2 gives action 1 even with a light type present, status 0 with these two lights
        // gives 7, and status 3 is passed through as 3.
        assertEquals(1, action("{'ProcessingFinished':2,'lightType':[67108870]}"));
        assertEquals(7, action("{'ProcessingFinished':0,'lightType':[6,67108870]}"));
        assertEquals(3, action("{'ProcessingFinished':3}"));
        DocumentReader.Instance().processParams().uvTorchEnabled = false;
        // With the same status and lights, the action follows the singleton's uvTorchEnabled flag:
        // 0 when it is off and 6 when it is on.
        assertEquals(0, action("{'ProcessingFinished':0,'lightType':[128,6]}"));
        DocumentReader.Instance().processParams().uvTorchEnabled = true;
        try {
            assertEquals(6, action("{'ProcessingFinished':0,'lightType':[128,6]}"));
        } finally {
            // The flag lives on the shared singleton, so it is reset even if the assertion fails.
            DocumentReader.Instance().processParams().uvTorchEnabled = false;
        }
    }

    private static int action(String json) {
        // Single quotes are swapped for double quotes so the short test replies are valid JSON.
        return (Integer) DocReaderResultsJsonParser.parseCoreResults(json.replace('\'', '"')).get("action");
    }

    @Test
    public void emptyMalformedAndTextlessInput() {
        // Null and empty replies both give action 1, a "No result" error and no results object.
        for (String empty : new String[]{null, ""}) {
            Map<String, Object> options = DocReaderResultsJsonParser.parseCoreResults(empty);
            assertEquals(1, options.get("action"));
            assertEquals("No result", ((DocumentReaderException) options.get("error")).getMessage());
            assertFalse(options.containsKey("docReaderResults"));
        }

        // A truncated reply gives action 3 and an error whose cause is the JSONException from
        // parsing.
        Map<String, Object> malformed = DocReaderResultsJsonParser.parseCoreResults("{\"ContainerList\":");
        assertEquals(3, malformed.get("action"));
        assertTrue(((DocumentReaderException) malformed.get("error")).getCause() instanceof JSONException);
        assertFalse(malformed.containsKey("docReaderResults"));

        // A reply without a container list yields no results object at all.
        assertFalse(DocReaderResultsJsonParser.parseCoreResults("{\"ProcessingFinished\":1}")
                .containsKey("docReaderResults"));

        // containers without text leave the text result null and the overall result undecided
        DocumentReaderResults docs = results(DocReaderResultsJsonParser.parseCoreResults(
                "{\"ContainerList\":{\"List\":[{\"result_type\":20,\"AuthenticityCheckList\":{\"List\":[]}}]}}"));
        assertNull(docs.textResult);
        assertEquals(0, docs.authenticityResult.checks.size());
        // An overall result of 2 is what the parser gives when there is no text result.
        assertEquals(2, docs.getOverallResult());
    }
}
