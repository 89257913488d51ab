/*
 * Picks n PersonalTag entries at random positions from a copy of the list, leaving the caller's
 * list unchanged.
 */
package com.evratra.xunmaiim.utilities;

import com.evratra.xunmaiim.entities.PersonalTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyMathsUtils
{
	public MyMathsUtils()
	{}
	/*返回的集合中的标签是随机选取的原始集合的子集中的标签*/
	public static List<PersonalTag> randomArray(List<PersonalTag> personalTags, int n)
	{
		List<PersonalTag> result = null;
		// Returns null when n exceeds the size; n equal to the size returns every element in
		// random order.
		if (n > personalTags.size())
		{
			return result;
		}
		else
		{
			List<PersonalTag> sourceList = new ArrayList<>(personalTags);
			result = new ArrayList<>();
			Random rd = new Random();
			for (int i = 0; i < n; i++)
			{
				// The remainder lies in (-size, size), so abs maps it to 0..size-1. Removing the
				// pick from the copy stops a position being chosen twice.
				int index = Math.abs(rd.nextInt() % sourceList.size());
				result.add(sourceList.get(index));
				sourceList.remove(index);
			}
			return result;
		}
	}
}
