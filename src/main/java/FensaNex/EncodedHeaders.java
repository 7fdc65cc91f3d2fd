package FensaNex;

class EncodedHeaders extends ho {

    public EncodedHeaders() {
        // Field a is set to 1 before any data is stored.
        this.a=1;
    }

    public byte[] getData() {
        return this.b;
    }

    public void setData(byte[] data) {
        this.c(data);
    }

    @Override
    public String toString() {

        StringBuilder strb = new StringBuilder();
        // Reads b.length, so b must be non-null.
        strb.append("[Http3.Headers] Length(" + this.b.length + "), EncodedFieldSection(" + java.util.HexFormat.of().formatHex(this.b) + ")");
        return strb.toString();
    }
}
