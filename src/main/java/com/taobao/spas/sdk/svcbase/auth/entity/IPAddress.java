package com.taobao.spas.sdk.svcbase.auth.entity;

/**
 * An IPv4 address, or a network written address/prefix-length. A null, empty or malformed text
 * gives an invalid address.
 */
public class IPAddress {

    private int address;

    private int mask;

    private boolean valid;

    public IPAddress(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        String[] parts = text.trim().split("/", -1);
        try {
            int prefix = parts.length == 2 ? Integer.parseInt(parts[1]) : 32;
            String[] octets = parts[0].split("\\.", -1);
            if (parts.length > 2 || prefix < 0 || prefix > 32 || octets.length != 4) {
                return;
            }
            for (String octet : octets) {
                int value = Integer.parseInt(octet);
                // Integer.parseInt accepts a leading '+', so that form is rejected here.
                if (value < 0 || value > 255 || octet.startsWith("+")) {
                    return;
                }
                address = (address << 8) | value;
            }
            // Prefix 24 gives -1 << 8 = 0xFFFFFF00. Prefix 0 is handled apart because Java masks a
            // shift of 32 to 0, which would give -1 instead of 0.
            mask = prefix == 0 ? 0 : -1 << (32 - prefix);
            valid = true;
        } catch (NumberFormatException e) {
            valid = false;
        }
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * @return whether this entry (an address or a network) covers the caller's address
     */
    public boolean match(IPAddress caller) {
        // Only this entry's mask is applied; the caller's own prefix is ignored.
        return valid && caller != null && caller.valid && (caller.address & mask) == (address & mask);
    }
}
