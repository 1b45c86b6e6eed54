// Stand-in for an ISO-DEP chip (a device: the contactless chip of an e-document, reached through
// the phone's NFC). It answers ISO 7816-4 SELECT (by AID, P1=04; by file id, P1=02) and READ
// BINARY (offset in P1-P2, Le) for the data-group files it is given, with the usual status words:
// 9000, 6282 end of file reached, 6700 wrong length, 6986 no file selected, 6A82 not found,
// 6A86 wrong P1-P2, 6B00 wrong offset, 6D00 unknown instruction. It runs no access control.
package standin.chip;

import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import java.util.Arrays;
import java.util.Map;

public class IsoDepChip implements IUniversalNfcTag {
    private final Map<String, Map<Integer, byte[]>> applications;
    private Map<Integer, byte[]> application;
    private byte[] file;

    /**
     * @param applications the files by file id, per application AID in upper-case hex
     */
    public IsoDepChip(Map<String, Map<Integer, byte[]>> applications) {
        this.applications = applications;
    }

    @Override
    public byte[] transceive(byte[] apdu) {
        if (apdu.length < 5) {
            return sw(0x6700);
        }
        int ins = apdu[1] & 0xFF;
        if (ins == 0xA4) {
            return select(apdu);
        }
        if (ins == 0xB0) {
            return readBinary(apdu);
        }
        return sw(0x6D00);
    }

    private byte[] select(byte[] apdu) {
        int length = apdu[4] & 0xFF;
        if (apdu.length < 5 + length) {
            return sw(0x6700);
        }
        byte[] id = Arrays.copyOfRange(apdu, 5, 5 + length);
        if (apdu[2] == 0x04) {
            Map<Integer, byte[]> found = applications.get(hex(id));
            if (found == null) {
                return sw(0x6A82);
            }
            application = found;
            file = null;
            return sw(0x9000);
        }
        if (apdu[2] == 0x02 && length == 2) {
            byte[] found = application == null ? null : application.get(((id[0] & 0xFF) << 8) | (id[1] & 0xFF));
            if (found == null) {
                return sw(0x6A82);
            }
            file = found;
            return sw(0x9000);
        }
        return sw(0x6A86);
    }

    private byte[] readBinary(byte[] apdu) {
        if (file == null) {
            return sw(0x6986);
        }
        // A set top bit of P1 names a short EF identifier in ISO 7816-4, with the offset in P2.
        // This stub answers 6A86 instead of reading that file.
        if ((apdu[2] & 0x80) != 0) {
            return sw(0x6A86);
        }
        int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
        if (offset >= file.length) {
            return sw(0x6B00);
        }
        int le = (apdu[4] & 0xFF) == 0 ? 256 : apdu[4] & 0xFF;
        int end = Math.min(file.length, offset + le);
        byte[] response = Arrays.copyOfRange(file, offset, end + 2);
        int status = end - offset < le ? 0x6282 : 0x9000;
        response[end - offset] = (byte) (status >> 8);
        response[end - offset + 1] = (byte) status;
        return response;
    }

    private static byte[] sw(int status) {
        return new byte[]{(byte) (status >> 8), (byte) status};
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }
}
