package FensaNex;

class ExtKeyUsageSequence extends nd {
	public ExtKeyUsageSequence() {
		super();
		recordType = 48; //SEQUENCE type
	}

	@Override
	public void writeTo(OutputBuffer out) throws CodecException {

		OutputBuffer buffer = new OutputBuffer();
		// Every element must be an isa. Any other element stops encoding with error 222 before
		// anything reaches out.
		for (int i = 0; i < a.size(); ++i) {
			if(!(a.get(i) instanceof isa))
			{
				throw new CodecException(222, "Type validation error in ExtKeyUsage.");	
			}
			((isa)a.get(i)).writeTo(buffer);
		}
		buffer.writeHeader(recordType);
		out.write(buffer.toByteArray());
	}

	@Override
	protected BaseRecordCodec a() {
		return(new isa());
	}
}
