/*
 * Keeps a bounded cache of int arrays, sorted by length, for reuse. acquire binary-searches for an
 * exact length, falls back to the next longer cached array, and otherwise allocates a new one.
 * release inserts in sorted position. When the pool is full, release evicts an array from the size
 * bucket with the fewest recorded requests. Per-bucket request counts and cached-array counts,
 * indexed by ByteCodec.bucketIndex, steer that eviction. Slots beyond size are kept null.
 */
package app.core;

public class IntArrayPool
{
	private final int[][] pool;
	private int size=0;
	private final int capacity;
	/**
	 * Request counts per bucket. They are replaced by the recentHits window once every two
	 * capacities' worth of requests.
	 */
	private final int[] hits = new int[31];
	private final int[] recentHits = new int[31];
	private int totalRequests = 0;
	private final int[] bucketCounts = new int[31];
	private int lastBucket = 0;
	private int lastSize = 0;

	public IntArrayPool(int capacity)
	{
		if(capacity<=0) throw new IndexOutOfBoundsException(Integer.toString(capacity));
		this.capacity=capacity;
		pool=new int[capacity][];
	}

	public int[] acquire(final int size)
	{
		// Non-positive sizes get the shared empty array and are not counted.
		if(size<=0) return ByteCodec.EMPTY_INTS;

		final int size1=ByteCodec.bucketIndex(size);
		assert size1>0:size1;

		hits[size1]++;
		totalRequests++;
		// Requests numbered from capacity up to 2*capacity-1 also count in recentHits. At
		// 2*capacity, hits is overwritten with that window and counting restarts. For example,
		// with capacity 4, requests 4 to 7 fill recentHits and request 8 swaps it in.
		if(totalRequests>=capacity)
		{
			if(totalRequests<capacity<<1)
			{
				recentHits[size1]++;
			}
			else
			{
				System.arraycopy(recentHits, 0, hits, 0, hits.length);
				for(int a=recentHits.length-1; a>=0; a--) recentHits[a]=0;
				totalRequests=0;
			}
		}

		final int index;
		index=indexFor(size);

		if(index>=0)
		{
			assert pool[index].length==size;
			bucketCounts[size1]--;
			assert bucketCounts[size1]>=0:bucketCounts[size1];
			return removeAt(index);
		}
		else
		{
			// A negative index encodes the insertion point. A slot there holds the shortest cached
			// array longer than size, and it is returned whole, so callers can receive an array
			// longer than they asked for.
			final int i=-(index+1);
			if(i<this.size)
			{
				final int length=pool[i].length;
				assert size<length;
				final int si=ByteCodec.bucketIndex(length);
				bucketCounts[si]--;
				assert bucketCounts[si]>=0:bucketCounts[si];
				return removeAt(i);
			}
		}
		// No cached array is long enough, so a new one is allocated.
		return new int[size];
	}

	public void release(int[] buffer)
	{
		if(buffer==null || buffer.length==0) return;

		assert size<=pool.length:size;

		final int si=ByteCodec.bucketIndex(buffer.length);

		// While there is room, the buffer is simply inserted in length order.
		if(size<pool.length)
		{
			int k=indexFor(buffer.length);
			if(k<0) k=-(k+1);
			insertAt(k, buffer);
			bucketCounts[si]++;
		}
		else
		{
			// find the bucket with the least hits
			int smallestHits=Integer.MAX_VALUE;
			int replaceBucket=-1;
			// The scan considers only buckets that currently hold arrays. Because the loop runs
			// downward with a strict less-than, ties go to the higher bucket index.
			for(int a=hits.length-1; a>=0; a--)
			{
				int b=hits[a];
				if(bucketCounts[a]>0 && b<smallestHits)
				{
					replaceBucket=a;
					smallestHits=b;
				}
			}

			// the last should be replaced
			int index;
			if(replaceBucket==-1)
			{
				index=pool.length-1;
			}
			else if(replaceBucket==si)
			{
				// If the released buffer's own bucket is the least requested, the buffer is not
				// pooled.
				index=-1;
			}
			else
			{
				assert replaceBucket>0:replaceBucket;
				// This parses as 1<<(replaceBucket-1). For example, bucket 4 gives 8, and the
				// search then lands on the first cached array of length 8 or more.
				int size1=1<<replaceBucket-1;
				index=indexFor(size1);
				if(index<0)
				{
					index=-(index+1);
				}
				assert pool[index].length<(1<<replaceBucket);
			}

			if(index!=-1)
			{
				removeAt(index);
				bucketCounts[replaceBucket]--;
				assert bucketCounts[replaceBucket]>=0:bucketCounts[si];
				int k=indexFor(buffer.length);
				if(k<0) k=-(k+1);
				insertAt(k, buffer);
				bucketCounts[si]++;
			}
		}
		assert size==countPooled():size+" "+countPooled();
	}

	private void insertAt(int index, int[] buffer)
	{
		assert index<=size && index>=0 && size<pool.length;
		if(index<size)
		{
			// Shifts the tail right by one slot to open the index.
			System.arraycopy(pool, index, pool, index+1, size-index);
		}
		pool[index]=buffer;
		size++;
	}

	private int[] removeAt(int index)
	{
		assert index<size && index>=0:index;
		final int[] buffer=pool[index];
		final int n=size-index-1;
		if(n>0)
		{
			System.arraycopy(pool, index+1, pool, index, n);
		}
		size--;
		// Clears the vacated slot so the pool keeps no reference to the removed array.
		pool[size]=null;
		return buffer;
	}

	private int indexFor(int wanted)
	{
		// -1 means insertion point 0 on an empty pool.
		if(size==0) return -1;
		int low=0;
		int high=size-1;
		final int[][] pool=this.pool;
		while(true)
		{
			if(low<=high)
			{
				final int mid=(low+high)>>1;
				final int length=pool[mid].length;
				if(length<wanted)
				{
					low=mid+1;
				}
				else if(length<=wanted) // length==wanted
				{
					return mid;
				}
				else
				{
					high=mid-1;
				}
			}
			else
			{
				// Returns -(insertion point+1). For example, lengths [4,8,16] with wanted 10 give
				// -3.
				return -(low+1);
			}
		}
	}

	/**
	 * Used only in an assertion to check that the bucket counts add up to size.
	 */
	private int countPooled()
	{
		int n=0;
		final int[] counts=this.bucketCounts;
		for(int a=counts.length-1; a>=0; a--)
		{
			n+=counts[a];
		}
		return n;
	}

	/**
	 @see Object#toString()
	 */
	public String toString()
	{
		return super.toString();
	}
}
