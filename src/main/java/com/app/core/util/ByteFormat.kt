package com.app.core.util

/**
 * 字节格式转换和格式化输出工具类
 * <pre>
 * ClassName: ByteFormat<br>
 * Description: 字节格式转换和格式化输出工具类<br>
 */
class ByteFormat {

    companion object {

        /**
         * Byte转换为Kb
         *
         * @param size 原始字节大小
         */
        fun toKilobytes(size: Long): Float {
            return size / 1024f
        }

        /**
         * Byte转换为Mb
         *
         * @param size 原始字节大小
         */
        fun toMegabytes(size: Long): Float {
            return size / (1024f * 1024f)
        }

        /**
         * Byte转换为Gb
         *
         * @param size 原始字节大小
         */
        fun toGigabytes(size: Long): Float {
            return size / (1024f * 1024f * 1024f)
        }

        /**
         * 格式化Kb
         *
         * @param size 原始字节大小
         */
        fun formatKilobytes(size: Long): String {
            return String.format("%.2f KB" , toKilobytes(size))
        }

        /**
         * 格式化Mb
         *
         * @param size 原始字节大小
         */
        fun formatMegabytes(size: Long): String {
            return String.format("%.2f MB" , toMegabytes(size))
        }

        /**
         * 格式化Gb
         *
         * @param size 原始字节大小
         */
        fun formatGigabytes(size: Long): String {
            return String.format("%.2f GB" , toGigabytes(size))
        }

        /**
         * 字节格式化输出
         *
         * @param size 原始字节大小
         */
        @JvmStatic
        fun format(size: Long): String {
            if (size < 1024 * 1024) {
                return formatKilobytes(size)
            } else if (size < 1024 * 1024 * 1024) {
                return formatMegabytes(size)
            } else {
                return formatGigabytes(size)
            }
        }
    }
}
