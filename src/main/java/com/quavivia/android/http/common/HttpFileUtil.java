/*
 * Static helpers for local files: splitting a path string at its last slash, reading a whole file
 * as UTF-8 text or as raw bytes, and checking whether a path exists. The path-taking readers only
 * wrap the path in a File and hand it to the File overloads. Read errors are printed and swallowed
 * rather than thrown, so callers see them only as a null or partial result.
 */
package com.quavivia.android.http.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件类
 */
public class HttpFileUtil
{
	/**
	 * 根据文件路径得到文件的所属文件夹和文件名。是数组，第一个元素为文件夹，第二个元素为文件名
	 * @param path 文件路径
	 * @return 数组，第一个元素为文件夹，第二个元素为文件名
	 */
	public static String[] GetFileDirAndName(String path)
	{
		// Splits at the last slash and keeps the slash with the folder: "a/b/c.txt" gives {"a/b/",
		// "c.txt"} and "dir/" gives {"dir/", ""}; a path with no slash gives two empty strings,
		// not the name.
		String[] results = new String[2];
		int index = path.lastIndexOf("/");
		if (index > -1)
		{
			results[0] = path.substring(0, index + 1);
			results[1] = path.substring(index + 1);
		}
		else
		{
			results[0] = "";
			results[1] = "";
		}

		return results;
	}
	
	/**
	 * 根据文件路径返回文件名
	 * @param filePath 文件路径
	 * @return
	 */
	public static String GetFileName(String filePath)
	{
		// split drops trailing empty strings, so "a/b/c.txt" gives "c.txt" but "a/b/" gives "b"; a
		// path without any slash is returned whole.
		String[] strs = filePath.split("\\/");
		return strs[strs.length - 1];
	}

	/**
	 * 从路径读取文件内容，输出结果为文本的字符串
	 * @param path
	 * @return
	 */
	public static String GetFileToString(String path)
	{
		File file = new File(path);
		return GetFileToString(file);
	}
	
	/**
	 * 将file里面的内容转成字符串返回
	 * @param target 文件对象
	 * @return 文件内的字符串
	 */
	public static String GetFileToString(File target)
	{
		String result = null;

		// A missing or empty file returns null, unlike GetFileToBytes, which returns an empty
		// array for an empty file.
		if (target.exists() && target.length() > 0)
		{
			// 文件存在，且长度大于0
			StringBuffer sb = new StringBuffer();
			try
			{
				FileInputStream fis = new FileInputStream(target);
				InputStreamReader isr = new InputStreamReader(fis, "UTF8");
				BufferedReader br = new BufferedReader(isr);
				String data;
				while ((data = br.readLine()) != null)
				{
					// readLine strips line terminators and none are added back, so a file holding
					// "a\nb" comes out as "ab".
					sb.append(data);
				}
				br.close();
				isr.close();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// 出错时返回已读取的部分
			result = sb.toString();
		}

		return result;
	}

	/**
	 * 从路径读取文件内容，输出结果为字节组
	 * @param path
	 * @return
	 */
	public static byte[] GetFileToBytes(String path)
	{
		File file = new File(path);
		return GetFileToBytes(file);
	}
	
	/**
	 * 将file转成字节数组返回
	 * @param target 文件对象
	 * @return 字节数组
	 */
	public static byte[] GetFileToBytes(File target)
	{
		byte[] data = null;

		if (!target.exists())
		{
			return null;
		}

		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		try
		{
			in = new FileInputStream(target);
			// 每次读取的字节长度，如果为-1，代表全部读取完毕
			int len = 0;
			// 读出的数据写入内存输出流
			out = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];

			while ((len = in.read(temp)) != -1)
			{
				out.write(temp, 0, len);
			}
			data = out.toByteArray();
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e2)
		{
			e2.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}

		return data;
	}
	
	/**
	 * 检查文件是否存在
	 * @param target
	 * @return
	 */
	public static boolean IsExists(String target)
	{
		File file = new File(target);
		return file.exists();
	}

}
