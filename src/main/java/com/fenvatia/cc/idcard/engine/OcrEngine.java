/*
 * Wraps a NativeOcr instance and reshapes Java inputs into the forms its native methods take. A
 * Rect becomes a four-int array, file names become GBK bytes ending in a 0 byte, and output
 * buffers are passed with their lengths. Engine and image handles are kept both as longs and as
 * single-element long arrays that native calls receive by reference. Recognition runs by feeding a
 * camera frame and crop rectangle through a RecYuvImg variant, then reading results with getters
 * such as GetResult, GetCardNum or GetCardBinInfo, while closeOCR and freeImage zero the Java-side
 * handles after the native release.
 */
package com.fenvatia.cc.idcard.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.ym.idcard.reg.NativeOcr;
import com.fenvatia.android.other.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * OCR识别引擎.
 * C语言函数对齐调用方法并作传值处理
 * 
 */
public class OcrEngine {
	/**
	 * Single-element arrays serve as out-parameters that native code can read or overwrite; the
	 * constructor allocates the engine and image ones, while m_ppField is left null.
	 */
	protected long[] m_ppEngine = null;
	protected long[] m_ppImage = null;
	protected long[] m_ppField = null;

	/**
	 * Plain handle values passed straight to native calls such as freeImage and GetCardBinInfo;
	 * closeOCR and freeImage reset the engine and image values to 0.
	 */
	protected long m_pEngine = 0;
	protected long m_pImage = 0;
	protected long m_pField = 0;
	protected long m_pCurField = 0;

	protected NativeOcr mOcr = null;

	public OcrEngine(Handler ymhander) {
		m_ppEngine = new long[1];
		m_ppImage = new long[1];
		mOcr = new NativeOcr(ymhander);
	}

	@Override
	public void finalize() {
		m_ppEngine = null;
		m_ppImage = null;
		m_ppField = null;
		mOcr = null;
		m_pEngine = 0;
		m_pImage = 0;
		m_pField = 0;
	}

	/**
	 * 释放OCR引擎
	 */
	public void closeOCR() {
		if (m_ppEngine != null && mOcr != null) {
			// The array is passed so native code can act on the handle slot; afterwards both the
			// slot and the long copy are zeroed so later calls see no engine.
			mOcr.closeOCR(m_ppEngine);
			m_ppEngine[0] = 0;
			m_pEngine = 0;
		}
	}

	/**
	 * 释放图片
	 */
	public void freeImage() {
		if (mOcr != null) {
			mOcr.freeImage(m_pEngine, m_ppImage);
			m_ppImage[0] = 0;
			m_pImage = 0;
		}
	}

	/**
	 * 根据图片指针保存图片
	 * 
	 * @param pImage
	 *            图片指针
	 * @param filename
	 *            图片保存名
	 */
	public void saveImgJpg(long pImage, String filename) {
		if (mOcr != null) {
			// 末尾占位字符替换为0, 作为C字符串结束符
			StringBuffer bf = new StringBuffer(filename).append('0');
			byte[] c = null;
			try {
				// For example, "a.jpg" becomes "a.jpg0", giving 6 GBK bytes, and the sixth byte is
				// then overwritten with 0, leaving a 5-character C string.
				c = bf.toString().getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			c[c.length - 1] = 0;
			mOcr.SaveImage(pImage, c);
		}
	}

	/**
	 * 保存当前图片
	 * 
	 * @param filename
	 *            图片保存名
	 */
	public void saveImgJpg(String filename) {
		if (mOcr != null) {
			StringBuffer bf = new StringBuffer(filename).append('0');
			byte[] c = null;
			try {
				c = bf.toString().getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			c[c.length - 1] = 0;
			// Same conversion as the overload above, but it saves the image held in m_pImage
			// instead of a caller-supplied pointer.
			mOcr.SaveImage(m_pImage, c);
		}
	}

	public void GetCutAndHeadimg(String filename, String path) {
		if (mOcr != null) {

			StringBuffer bf = new StringBuffer(filename).append('0');
			byte[] c = null;
			try {
				c = bf.toString().getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Both the file name and the path get the same trailing-0 treatment before the native
			// call.
			c[c.length - 1] = 0;

			bf = new StringBuffer(path).append('0');
			byte[] d = null;
			try {
				d = bf.toString().getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			d[d.length - 1] = 0;

			// The native return code is only logged, not returned to the caller.
			int a = mOcr.GetCutAndHeadimg(c, d);

			Log.i("devtester", "int a=" + a);
		}
	}

	/**
	 * 向引擎传入扫描图像数据
	 * 
	 * @param YUVdata
	 *            YUVdata数据
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @param recRect
	 *            裁剪矩形
	 * @param out
	 *            out
	 * @param code
	 *            code
	 * @param license
	 *            license码
	 * @return 引擎返回值
	 */
	public int RecYuvImg(byte[] YUVdata, int width, int height, Rect recRect,
			byte[] out, String code, String license) {
		// Order is left, top, right, bottom, so entries 2 and 3 are edge coordinates, not a size:
		// Rect(10,20,110,80) gives {10,20,110,80}.
		int[] rect = new int[4];
		rect[0] = recRect.left;
		rect[1] = recRect.top;
		rect[2] = recRect.right;
		rect[3] = recRect.bottom;
		// Converted through StringUtil; unlike saveImgJpg, no 0 terminator is appended here.
		byte[] GBK_code = StringUtil.convertUnicodeToGbk(code);
		byte[] GBK_license = StringUtil.convertUnicodeToGbk(license);

		int rc = mOcr.RecYuvImg(YUVdata, width, height, rect, out, GBK_code,
				GBK_license);
		return rc;
	}

	public int RecYuvImg(byte[] YUVdata, int width, int height, Rect recRect,
			byte[] out) {
		int[] rect = new int[4];
		rect[0] = recRect.left;
		rect[1] = recRect.top;
		rect[2] = recRect.right;
		rect[3] = recRect.bottom;

		int rc = mOcr.RecYuvImg(YUVdata, width, height, rect, out);
		return rc;
	}
	
	public int RecYuvImg(byte[] YUVdata, int width, int height, Rect recRect,
			byte[] out, int rotate) {
		int[] rect = new int[4];
		rect[0] = recRect.left;
		rect[1] = recRect.top;
		rect[2] = recRect.right;
		rect[3] = recRect.bottom;

		int rc = mOcr.RecYuvImg(YUVdata, width, height, rect, out, rotate);
		return rc;
	}

	public int RecYuvImg(byte[] YUVdata, int width, int height, Rect recRect,
			byte[] out, int borderclose,int borderstrong) {
		int[] rect = new int[4];
		rect[0] = recRect.left;
		rect[1] = recRect.top;
		rect[2] = recRect.right;
		rect[3] = recRect.bottom;

		int rc = mOcr.RecYuvImg(YUVdata, width, height, rect, out, borderclose,borderstrong);
		return rc;
	}
	
	public int RecYuvImgNew(byte[] YUVdata, int width, int height, Rect recRect,
			byte[] out, int rotate, int bordercloseness,int borderbright) {
		int[] rect = new int[4];
		rect[0] = recRect.left;
		rect[1] = recRect.top;
		rect[2] = recRect.right;
		rect[3] = recRect.bottom;

		int rc = mOcr.RecYuvImgNew(YUVdata, width, height, rect, out, rotate, bordercloseness, borderbright);
		return rc;
	}

	public int RecYuvImg(byte[] YUVdata, int width, int height, Rect recRect,
			byte[] out, int bRotate, Context context) {
		int[] rect = new int[4];
		rect[0] = recRect.left;
		rect[1] = recRect.top;
		rect[2] = recRect.right;
		rect[3] = recRect.bottom;

		int rc = mOcr.RecYuvImg(YUVdata, width, height, rect, out, bRotate,
				context);
		return rc;
	}

	/**
	 * 获取标准信用卡卡号
	 * 
	 * @return 卡号字符串
	 */
	public String GetCardNum() {
		byte[] code = new byte[32];
		mOcr.GetCardNum(code, 32);
		// Decoded with the platform default charset; the 32-byte buffer starts zeroed, so any
		// bytes the engine leaves unwritten stay in the string as NUL characters and are not
		// trimmed.
		String codestr = new String(code);
		return codestr;
	}

	// 初补偿处理线程获取图像
	public long GetTrnImageThread() {
		return mOcr.GetTrnImageThread();
	}

	// 卡号矩形框坐标
	public int GetCardNumRectThread(int[] rect) {
		return mOcr.GetCardNumRectThread(rect);
	}

	// 字符矩形框,和检测置信度
	public int GetCharInfoThread(int[] pChars) {
		// The array length is passed as the capacity the engine may fill.
		return mOcr.GetCharInfoThread(pChars, pChars.length);
	}

	/**
	 * 获取card_box结果
	 * 
	 * @param pCard
	 *            pCard
	 */
	public int GetResult(byte[] pCard) {
		return mOcr.GetResult(pCard, pCard.length);
	}
	
	/**
	 * 获取card_box结果
	 * 
	 * @param pCard
	 *            pCard
	 */
	public int GetResultNew(byte[] pCard) {
		return mOcr.GetResultNew(pCard, pCard.length);
	}
	
	/**
	 * 向引擎传入中断标志
	 * 
	 * @param interrupt
	 *            中断标志
	 */
	public int Interupt(int interrupt) {
		return mOcr.Interupt(interrupt);
	}
	
	
	/**
	 * 获取银行卡bin信息
	 * 
	 * @param cStrContent
	 *            bin结果
	 * 
	 * @return 引擎返回值
	 */
	public int GetCardBinInfo(byte[] cStrContent) {
		// Uses the stored engine handle m_pEngine, and the buffer length bounds what the engine
		// may write.
		int i_Ret = mOcr.GetCardBinInfo(m_pEngine, cStrContent,
				cStrContent.length);
		Log.d("tag", "--x-bin-------->>" + i_Ret);
		return i_Ret;
	}

	/**
	 * 获取头像
	 * 
	 * @param head
	 *            头像矩形
	 */
	public long GetHeadInfo(int[] head) {
		return mOcr.GetHeadInfo(head);
	}

	/**
	 * 复制图像
	 * 
	 * @param src
	 *            源图像指针
	 * @param rect
	 *            矩形
	 * 
	 * @return 复制图像, 引擎不可用时为-1
	 */

	public long DupImage(long src, int[] rect) {
		// -1 is the sentinel returned when mOcr is null.
		long result = -1;
		if (mOcr != null) {
			result = mOcr.DupImage(src, rect);
		}
		return result;
	}

	// License相关

	public String getLicense() {

		byte[] LicenseStr = new byte[1024];
		// Fixed 1024-byte buffer with no length passed; trailing zero bytes remain as NUL
		// characters after GBK decoding.
		mOcr.LicenseStr(LicenseStr);

		try {
			String str = new String(LicenseStr, "gbk");
			return str;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// On encoding failure the exception text is returned in place of the license string.
			String s = e.toString();
			return s;
		}

	}

	public void clearAll(int ClearAll) {
		// The flag is forwarded unchanged to the native ClearAll.
		mOcr.ClearAll(ClearAll);
	}

}
