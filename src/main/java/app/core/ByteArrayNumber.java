package app.core;

/**
 * Implements an arbitrary length unsigned integer.
 * Data is organized in base 256, least significant digit first,
 * with one digit stored per int so that all values stay unsigned.
 *
 */
public class ByteArrayNumber {

	/**
	 * Number of bytes in this integer.
	 */
	int size = 0;

	/**
	 * Actual values, least significant first.
	 */
	int[] data = new int[576];

	public int divide(int uc) {
		uc = (0x000000ff)&uc;
		if (uc == 1) return 0;
		int l = size;
		if (l == 0) return 0;

		int val = 0;

		int[] data = this.data;

		if (uc == 0) {
			// a divisor of 0 stands for 256: drop the lowest digit and return it
			l = --size;
			final int last = data[0];
			for (int i=0; i<l; i=(i)+1) data[i] = data[i+1];
			data[l] = 0;
			return last;
		} else {
			int ptr = l - 1;
			for (; ptr>=0; ptr=(ptr)-1) {
				val = (val << 8) + data[ptr];
				int result = val / uc;
				val = (val % uc);

				data[ptr] = (result & 0xff);
			}

			if (data[l-1]==0) {
				--size;
				assert size>=0 : size;
			}
			return val;
		}
	}

	public void multiply(int uc) {
		uc = (0x000000ff)&uc;
		if (uc == 1) return;
		int l = size;
		if (l == 0) return;

		int val = 0;

		int[] data = this.data;

		if (uc == 0) {
			// a factor of 0 stands for 256: shift all digits up by one
			int last = size;
			++ size;

			if (size>=576) throw new ArithmeticException(Integer.toString(size));

			for (int i=last; i>0; i=(i)-1) data[i] = data[i-1];
			data[0] = 0;
		} else {
			int ptr = 0;
			for (; ptr!=size; ptr=(ptr)+1) {
				int result = val + data[ptr] * uc;
				data[ptr] = result & 0xff;
				val = result >> 8;
			}

			if (val!=0) {
				++ size;
				if (size>=576) throw new ArithmeticException(Integer.toString(size));
				data[size - 1] = val & 0xff;
			}
		}
	}

	public void add(int uc) {
		assert uc >= 0 : uc;
		uc = (0x000000ff)&uc;
		if (uc == 0) return;

		final int[] data = this.data;

		int val = uc;
		int ptr = 0;


		int l = size;
		while (ptr!=l && val!=0) {
			int result = val + data[ptr];
			data[ptr] = (result & 0xff);
			val = (result >> 8);

			++ptr;
		}

		if ((ptr == l) && val != 0) {

			++size;
			if (size>=576) throw new ArithmeticException(Integer.toString(size));
			data[l] = (val & 0xff);
		}
	}

	public void clear() {
		size = 0;
	}
}
