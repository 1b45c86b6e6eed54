/*
 * Tests DocumentReaderResults as built by the parser from one core reply. toJson and fromJson must
 * keep every part, including nested RFID certificate data and a file status beyond the int range.
 * The text, graphic and image-quality lookups are checked with their lcid, source, page, light and
 * feature filters. getOverallResult is checked as it combines the text status, the authenticity
 * element statuses and the RFID overall status.
 */
package com.ralnevio.documentreader.api.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnevio.documentreader.api.parser.DocReaderResultsJsonParser;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderAuthenticityCheck;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderAuthenticityElement;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderAuthenticityResult;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderIdentResult;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderPhotoIdentResult;
import com.ralnevio.documentreader.api.results.rfid.RFIDSessionData;
import com.ralnevio.documentreader.api.results.rfid.RFIDSessionDataStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentReaderResultsTest {

    /**
     * The reply gives field type 5 two lcids and three sources, images on two pages with two
     * lights, and two quality containers for page 0. It also has one check of each authenticity
     * element form and a barcode with PDF417 info.
     */
    private static final String REPLY = ("{'ProcessingFinished':1,'ChipPage':2,'elapsedTime':7,'ContainerList':{'List':["
            + "{'result_type':3,'TextFields':[{'fieldType':5,'lcid':1033,'value':'en','originalValue':'EN'},"
            + "  {'fieldType':5,'lcid':0,'value':'mrz'}]},"
            + "{'result_type':17,'TextFields':[{'fieldType':5,'lcid':0,'value':'vis17'}]},"
            + "{'result_type':18,'TextFields':[{'fieldType':5,'lcid':0,'value':'vis18'}]},"
            + "{'result_type':15,'LexicalAnalysis':[{'fieldType':5,'lcid':0,'status':1}]},"
            + "{'result_type':37,'page_idx':0,'Images':{'fieldList':[{'fieldType':207,'valueList':["
            + "  {'lightIndex':6,'containerType':37,'value':'AQID'},{'lightIndex':128,'containerType':37}]}]}},"
            + "{'result_type':37,'page_idx':1,'Images':{'fieldList':[{'fieldType':207,'valueList':[{'lightIndex':6,'containerType':37}]}]}},"
            + "{'result_type':30,'page_idx':0,'ImageQualityCheckList':{'List':[{'type':1,'result':1,'featureType':-1},"
            + "  {'type':1,'result':0,'featureType':4},{'type':1,'result':1,'featureType':7},{'type':2,'result':1,'featureType':-1}]}},"
            + "{'result_type':30,'page_idx':0,'ImageQualityCheckList':{'List':[{'type':1,'result':1,'featureType':-1}]}},"
            + "{'result_type':85,'page_idx':1,'DocumentPosition':{'Width':9,'LeftTop':{'x':1,'y':2}}},"
            + "{'result_type':9,'OneCandidate':{'ID':5,'DocumentName':'Card','FDSIDList':{'dType':12,'List':[3]}}},"
            + "{'result_type':20,'page_idx':1,'AuthenticityCheckList':{'List':[{'Type':8,'List':["
            + "  {'Status':1,'ElementType':2,'PercentValue':90},{'Status':1,'Reserved1':4,'ResultImages':{'Images':[]}},"
            + "  {'Status':1,'ElementRect':{'left':1}},{'Status':1}]}]}},"
            + "{'result_type':5,'DocBarCodeInfo':{'pArrayFields':[{'bcType_DECODE':5,'bcPDF417INFO':{'bcRow':4},"
            + "  'bcDataModule':[{'mData':'AQI='}]}]}},"
            + "{'result_type':104,'TDocBinaryInfo':{'RFID_BINARY_DATA':{'RFID_Session_Data':{'Applications':[{'Files':[{'PA_Status':2147549184}]}],'SecurityObjects':[{'SignerInfos':[{"
            + "  'SerialNumber':{'Data':'01','Length':1},'CertificateChain':[{'Validity':{'NotBefore':{'Data':'2020'},"
            + "  'NotAfter':{'Data':'2030'}}}]}]}]},'RFID_Session_Data_Status':{'overallStatus':1}}}}"
            + "]}}").replace('\'', '"');

    private static DocumentReaderResults parse() {
        return (DocumentReaderResults) DocReaderResultsJsonParser.parseCoreResults(REPLY).get("docReaderResults");
    }

    @Test
    public void jsonRoundTripKeepsEveryPart() {
        String json = parse().toJson();
        DocumentReaderResults back = DocumentReaderResults.fromJson(json);

        // Comparing the whole JSON strings proves nothing is lost in the round trip.
        assertEquals(json, back.toJson());
        assertEquals(2, back.chipPage);
        assertEquals(1, back.getGraphicFieldByType(207, 37, 1).pageIndex);
        assertEquals(2, back.documentPosition.get(0).leftTop.y);
        // The reply has no angle for the position, and it reads back as 0.
        assertEquals(0, back.documentPosition.get(0).angle, 0);
        assertEquals(4, back.barcodeResult.fields.get(0).pdf417Info.rows);
        DocumentReaderAuthenticityCheck check = back.authenticityResult.checks.get(0);
        assertEquals(1, check.pageIndex);
        // In this check of type 8, the element with ElementType and PercentValue becomes an ident
        // result. The one with Reserved1 and ResultImages becomes a photo ident result.
        assertTrue(check.elements.get(0) instanceof DocumentReaderIdentResult);
        assertTrue(check.elements.get(1) instanceof DocumentReaderPhotoIdentResult);
        assertEquals(4, ((DocumentReaderPhotoIdentResult) check.elements.get(1)).reserved1);
        assertEquals("2030", back.rfidSessionData.securityObjects.get(0).signerInfos.get(0)
                .certificateChain.get(0).validity.notAfter.data);
        // The file status 2147549184 is above the largest int, 2147483647, and it is kept in full
        // as a long.
        assertEquals(2147549184L, back.rfidSessionData.applications.get(0).files.get(0).pAStatus);
        // Malformed JSON gives null rather than a partly filled object.
        assertNull(DocumentReaderResults.fromJson("{"));
    }

    @Test
    public void textGraphicAndQualityQueries() {
        DocumentReaderResults docs = parse();

        // lcid -1 prefers the neutral field; an explicit lcid must match exactly
        assertEquals("mrz", docs.getTextFieldValueByType(5));
        assertEquals("en", docs.getTextFieldValueByType(5, 1033));
        // With source 3 and the last argument true, the original value "EN" is returned instead of
        // the processed "en".
        assertEquals("EN", docs.getTextFieldValueByType(5, 1033, 3, true));
        // No field has lcid 1049, so the lookup gives null.
        assertNull(docs.getTextFieldValueByType(5, 1049));
        assertEquals("vis17", docs.getTextFieldValueByTypeAndSource(5, 17));
        // The status comes from the type 15 lexical entry for field 5.
        assertEquals(1, docs.getTextFieldStatusByType(5));
        // Type 6 is absent, and its status is 2.
        assertEquals(2, docs.getTextFieldStatusByType(6));

        // On page 0 the image under light 6 carries the three decoded bytes, while the one under
        // light 128 has no value.
        assertEquals(3, docs.getGraphicFieldByType(207, 37, 0, 6).data.length);
        assertEquals(128, docs.getGraphicFieldByType(207, 37, 0, 128).light);
        assertEquals(1, docs.getGraphicFieldByType(207, 37, 1).pageIndex);
        // An unknown source gives null, as does an unknown field type with source -1.
        assertNull(docs.getGraphicFieldByType(207, 85));
        assertNull(docs.getGraphicFieldByType(201, -1));

        // a check failed on the page stays failed though a later group of the page passes it
        assertEquals(0, docs.getQualityResult(1));
        // Filtering type 1 to feature 7 leaves only passing checks, giving 1.
        assertEquals(1, docs.getQualityResult(1, 7));
        assertEquals(1, docs.getQualityResult(2));
        // No quality container is of page 1, so the result there is 2.
        assertEquals(2, docs.getQualityResult(2, -1, 1));
    }

    @Test
    public void overallResultFoldsTextAuthenticityAndRfid() {
        DocumentReaderResults docs = new DocumentReaderResults();
        // With no text, authenticity or RFID data, the overall result is 2.
        assertEquals(2, docs.getOverallResult());

        docs.textResult = new DocumentReaderTextResult();
        docs.textResult.status = 1;
        docs.authenticityResult = new DocumentReaderAuthenticityResult();
        // A text status of 1 and an authenticity result with no checks give 1.
        assertEquals(1, docs.getOverallResult());

        DocumentReaderAuthenticityCheck check = new DocumentReaderAuthenticityCheck();
        for (int status : new int[]{1, 0, 2}) {
            DocumentReaderAuthenticityElement element = new DocumentReaderAuthenticityElement();
            element.status = status;
            check.elements.add(element);
        }
        docs.authenticityResult.checks.add(check);
        // One element with status 0 among 1 and 2 makes the overall result 0.
        assertEquals(0, docs.getOverallResult());

        docs.textResult = null;
        // Removing the failed element leaves statuses 1 and 2. The RFID overall status then
        // decides the outcome: 0 gives 0, and 2 gives 1.
        check.elements.remove(1);
        docs.rfidSessionData = new RFIDSessionData();
        docs.rfidSessionData.sessionDataStatus = new RFIDSessionDataStatus();
        docs.rfidSessionData.sessionDataStatus.overallStatus = 0;
        assertEquals(0, docs.getOverallResult());
        docs.rfidSessionData.sessionDataStatus.overallStatus = 2;
        assertEquals(1, docs.getOverallResult());
    }
}
