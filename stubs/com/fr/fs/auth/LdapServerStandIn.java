// Stand-in for an LDAP server host, for LDAP sign-in on this machine: a small LDAPv3 server on
// 127.0.0.1 that answers simple binds against the DNs and passwords it is given, and the root
// entry's namingContexts (its base DNs). Nothing else of LDAP is served.
package com.fr.fs.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LdapServerStandIn implements AutoCloseable {
    private final ServerSocket socket;
    private final Map<String, String> passwords;
    private final List<String> baseDNs;

    /**
     * Listens on the port (0 for any free one) of 127.0.0.1.
     *
     * @param passwords the password of each DN that may bind
     */
    public LdapServerStandIn(int port, Map<String, String> passwords, List<String> baseDNs) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.passwords = passwords;
        this.baseDNs = baseDNs;
        Thread thread = new Thread(this::accept, "ldap-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public String getURL() {
        return "ldap://127.0.0.1:" + socket.getLocalPort();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client.getInputStream(), client.getOutputStream());
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        byte[] message;
        while ((message = readTLV(in)) != null) {
            Reader r = new Reader(new Reader(message).next());
            int id = (int) r.integer(r.next());
            byte[] body = r.next();
            int op = r.tag;
            Reader b = new Reader(body);
            if (op == 0x60) {
                b.next();
                String dn = new String(b.next(), StandardCharsets.UTF_8);
                String password = new String(b.next(), StandardCharsets.UTF_8);
                boolean ok = dn.isEmpty() ? password.isEmpty() : password.equals(passwords.get(dn)) && !password.isEmpty();
                out.write(message(id, 0x61, result(ok ? 0 : 49)));
            } else if (op == 0x63) {
                boolean root = b.next().length == 0;
                if (root) {
                    ByteArrayOutputStream values = new ByteArrayOutputStream();
                    for (String dn : baseDNs) {
                        values.write(tlv(0x04, dn.getBytes(StandardCharsets.UTF_8)));
                    }
                    byte[] attr = tlv(0x30, concat(tlv(0x04, "namingContexts".getBytes(StandardCharsets.UTF_8)), tlv(0x31, values.toByteArray())));
                    out.write(message(id, 0x64, concat(tlv(0x04, new byte[0]), tlv(0x30, attr))));
                }
                out.write(message(id, 0x65, result(root ? 0 : 32)));
            } else if (op == 0x42) {
                return;
            }
            out.flush();
        }
    }

    private static byte[] result(int code) {
        return concat(tlv(0x0a, new byte[]{(byte) code}), tlv(0x04, new byte[0]), tlv(0x04, new byte[0]));
    }

    private static byte[] message(int id, int op, byte[] body) {
        return tlv(0x30, concat(tlv(0x02, new byte[]{(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id}), tlv(op, body)));
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = value.length;
        if (n < 128) {
            out.write(n);
        } else {
            out.write(0x84);
            out.write(n >> 24);
            out.write(n >> 16);
            out.write(n >> 8);
            out.write(n);
        }
        out.write(value, 0, n);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * One whole element from the stream, tag and length included; null at its end.
     */
    private static byte[] readTLV(InputStream in) throws IOException {
        int tag = in.read();
        if (tag < 0) {
            return null;
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(tag);
        int first = in.read();
        head.write(first);
        int length = first;
        if (first >= 0x80) {
            length = 0;
            for (int i = 0; i < (first & 0x7f); i++) {
                int b = in.read();
                head.write(b);
                length = (length << 8) | b;
            }
        }
        byte[] value = in.readNBytes(length);
        return concat(head.toByteArray(), value);
    }

    /**
     * Reads the elements of an element's contents one after the other.
     */
    private static class Reader {
        private final byte[] data;
        private int pos;
        private int tag;

        Reader(byte[] data) {
            this.data = data;
        }

        byte[] next() {
            tag = data[pos++] & 0xff;
            int length = data[pos++] & 0xff;
            if (length >= 0x80) {
                int n = length & 0x7f;
                length = 0;
                for (int i = 0; i < n; i++) {
                    length = (length << 8) | (data[pos++] & 0xff);
                }
            }
            byte[] value = Arrays.copyOfRange(data, pos, pos + length);
            pos += length;
            return value;
        }

        long integer(byte[] value) {
            long v = value.length > 0 && value[0] < 0 ? -1 : 0;
            for (byte b : value) {
                v = (v << 8) | (b & 0xff);
            }
            return v;
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
