package com.velronia.util;
import java.io.*;
import java.util.*;
import java.util.Date;
import java.awt.*;
import java.util.List;
public class FileUtils2 {
  public static R_EOL EOL;
  public static R_FILE_SEP FILE_SEP;
  public static R_FILE_SEPARATOR FILE_SEPARATOR;
  public static R_LINE_END LINE_END;
  public static R_LINE_SEPARATOR LINE_SEPARATOR;
  public static R_NEWLINE NEWLINE;
  public static R_SEPARATOR SEPARATOR;
  public static R_baseDir baseDir;
  public static R_fileSeparator fileSeparator;
  public static R_pathSeparator pathSeparator;
  public static R_separator separator;
  public static class R_addMonths_0 {}
  public static R_addMonths_0 addMonths(long a0) throws java.io.IOException { return null; }
  public static class R_adjustCase_1 {}
  public static R_adjustCase_1 adjustCase(String a0, boolean a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_adjustCount_2 {}
  public static R_adjustCount_2 adjustCount(int a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_afterLastChar_3 {}
  public static R_afterLastChar_3 afterLastChar(char a0, String a1) throws java.io.IOException { return null; }
  public static class R_ancestorAt_4 {}
  public static R_ancestorAt_4 ancestorAt(File a0, int a1) throws java.io.IOException { return null; }
  public static class R_appendFile_5 {}
  public static R_appendFile_5 appendFile(File a0, java.io.OutputStream a1, com.velronia.callbacks.RangeListener a2) throws java.io.IOException { return null; }
  public static class R_applyTemplate_6 {}
  public static R_applyTemplate_6 applyTemplate(String a0, java.util.Map a1) throws java.io.IOException { return null; }
  public static class R_applyTemplate_7 {}
  public static R_applyTemplate_7 applyTemplate(String a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_applyTemplateWith_8 {}
  public static R_applyTemplateWith_8 applyTemplateWith(String a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_asStream_9 {}
  public static R_asStream_9 asStream(String a0) throws java.io.IOException { return null; }
  public static class R_banner_10 {}
  public static R_banner_10 banner() throws java.io.IOException { return null; }
  public static class R_bytesToString_11 {}
  public static R_bytesToString_11 bytesToString(byte[] a0, String a1) throws java.io.IOException { return null; }
  public static class R_callerLocation_12 {}
  public static R_callerLocation_12 callerLocation(Throwable a0) throws java.io.IOException { return null; }
  public static class R_centerOn_13 {}
  public static R_centerOn_13 centerOn(java.awt.Window a0, Container a1) throws java.io.IOException { return null; }
  public static class R_centerOver_14 {}
  public static R_centerOver_14 centerOver(java.awt.Window a0, Container a1) throws java.io.IOException { return null; }
  public static class R_checksum_15 {}
  public static R_checksum_15 checksum(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_checksumMatches_16 {}
  public static R_checksumMatches_16 checksumMatches(File a0, byte[] a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_chop_17 {}
  public static R_chop_17 chop(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_clean_18 {}
  public static R_clean_18 clean(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_cleanDirectory_19 {}
  public static R_cleanDirectory_19 cleanDirectory(File a0) throws java.io.IOException { return null; }
  public static class R_cleanHeader_20 {}
  public static R_cleanHeader_20 cleanHeader(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_cleanHeader_21 {}
  public static R_cleanHeader_21 cleanHeader(String a0) throws java.io.IOException { return null; }
  public static class R_cleanName_22 {}
  public static R_cleanName_22 cleanName(String a0) throws java.io.IOException { return null; }
  public static class R_cleanPath_23 {}
  public static R_cleanPath_23 cleanPath(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_cleanTempDirectory_24 {}
  public static R_cleanTempDirectory_24 cleanTempDirectory(String a0) throws java.io.IOException { return null; }
  public static class R_cleanUp_25 {}
  public static R_cleanUp_25 cleanUp(String a0) throws java.io.IOException { return null; }
  public static class R_collapsePath_26 {}
  public static R_collapsePath_26 collapsePath(String a0) throws java.io.IOException { return null; }
  public static class R_collapseWhitespace_27 {}
  public static R_collapseWhitespace_27 collapseWhitespace(String a0) throws java.io.IOException { return null; }
  public static class R_collectEntries_28 {}
  public static R_collectEntries_28 collectEntries(File a0, FilenameFilter a1, long a2, long a3, java.util.Collection a4) throws java.io.IOException { return null; }
  public static class R_collectFiles_29 {}
  public static R_collectFiles_29 collectFiles(java.util.Collection a0, File a1) throws java.io.IOException { return null; }
  public static class R_collectFiles_30 {}
  public static R_collectFiles_30 collectFiles(File a0, String a1, boolean a2, java.util.Collection a3) throws java.io.IOException { return null; }
  public static class R_collectModified_31 {}
  public static R_collectModified_31 collectModified(File a0, FilenameFilter a1, long a2, long a3, java.util.Collection a4) throws java.io.IOException { return null; }
  public static class R_colorToString_32 {}
  public static R_colorToString_32 colorToString(Color a0) throws java.io.IOException { return null; }
  public static class R_combine_33 {}
  public static R_combine_33 combine(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_compareIgnoringCase_34 {}
  public static R_compareIgnoringCase_34 compareIgnoringCase(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_computeHash_35 {}
  public static R_computeHash_35 computeHash(String a0) throws java.io.IOException { return null; }
  public static class R_computeSize_36 {}
  public static R_computeSize_36 computeSize(File a0) throws java.io.IOException { return null; }
  public static class R_concat_37 {}
  public static R_concat_37 concat(byte[] a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_concatBytes_38 {}
  public static R_concatBytes_38 concatBytes(byte[] a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_containsAnyOf_39 {}
  public static R_containsAnyOf_39 containsAnyOf(String a0, char[] a1) throws java.io.IOException { return null; }
  public static class R_convertEncoding_40 {}
  public static R_convertEncoding_40 convertEncoding(String a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_copy_41 {}
  public static R_copy_41 copy(File a0, File a1) throws java.io.IOException { return null; }
  public static class R_copy_42 {}
  public static R_copy_42 copy(File a0, File a1, FileFilter a2, boolean a3) throws java.io.IOException { return null; }
  public static class R_copyContents_43 {}
  public static R_copyContents_43 copyContents(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_copyDirectory_44 {}
  public static R_copyDirectory_44 copyDirectory(File a0, File a1, boolean a3) throws java.io.IOException { return null; }
  public static class R_copyDirectory_45 {}
  public static R_copyDirectory_45 copyDirectory(File a0, File a1, FileFilter a2, boolean a3) throws java.io.IOException { return null; }
  public static class R_copyFile_46 {}
  public static R_copyFile_46 copyFile(File a0, File a1) throws java.io.IOException { return null; }
  public static class R_copyFileTo_47 {}
  public static R_copyFileTo_47 copyFileTo(File a0, OutputStream a1) throws java.io.IOException { return null; }
  public static class R_copyFiles_48 {}
  public static R_copyFiles_48 copyFiles(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_copyFolder_49 {}
  public static R_copyFolder_49 copyFolder(File a0, File a1, boolean a3) throws java.io.IOException { return null; }
  public static class R_copyFrom_50 {}
  public static R_copyFrom_50 copyFrom(File a0, InputStream a1) throws java.io.IOException { return null; }
  public static class R_copyFrom_51 {}
  public static R_copyFrom_51 copyFrom(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_copyFromStream_52 {}
  public static R_copyFromStream_52 copyFromStream(File a0, InputStream a1) throws java.io.IOException { return null; }
  public static class R_copyRange_53 {}
  public static R_copyRange_53 copyRange(File a0, java.io.OutputStream a1, long a2, long a3) throws java.io.IOException { return null; }
  public static class R_copyRange_54 {}
  public static R_copyRange_54 copyRange(File a0, OutputStream a1, long a2, long a3, com.velronia.wefmanager.upload.Cancelable a4) throws java.io.IOException { return null; }
  public static class R_copyStream_55 {}
  public static R_copyStream_55 copyStream(File a0, long a1, InputStream a2) throws java.io.IOException { return null; }
  public static class R_copyStream_56 {}
  public static R_copyStream_56 copyStream(InputStream a0, java.io.OutputStream a1) throws java.io.IOException { return null; }
  public static class R_copyTail_57 {}
  public static R_copyTail_57 copyTail(File a0, File a1, long a2) throws java.io.IOException { return null; }
  public static class R_copyTo_58 {}
  public static R_copyTo_58 copyTo(File a0, OutputStream a1) throws java.io.IOException { return null; }
  public static class R_copyToStream_59 {}
  public static R_copyToStream_59 copyToStream(File a0, java.io.OutputStream a1) throws java.io.IOException { return null; }
  public static class R_copyToStream_60 {}
  public static R_copyToStream_60 copyToStream(File a0, OutputStream a1) throws java.io.IOException { return null; }
  public static class R_copyTree_61 {}
  public static R_copyTree_61 copyTree(File a0, File a1, boolean a3) throws java.io.IOException { return null; }
  public static class R_countDays_62 {}
  public static R_countDays_62 countDays(Date a0, Date a1) throws java.io.IOException { return null; }
  public static class R_countOccurrences_63 {}
  public static R_countOccurrences_63 countOccurrences(String a0, char a1) throws java.io.IOException { return null; }
  public static class R_createFile_64 {}
  public static R_createFile_64 createFile(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_createFile_65 {}
  public static R_createFile_65 createFile(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_currentDate_66 {}
  public static R_currentDate_66 currentDate() throws java.io.IOException { return null; }
  public static class R_currentTimestamp_67 {}
  public static R_currentTimestamp_67 currentTimestamp() throws java.io.IOException { return null; }
  public static class R_dateValue_68 {}
  public static R_dateValue_68 dateValue(Date a0) throws java.io.IOException { return null; }
  public static class R_daysBetween_69 {}
  public static R_daysBetween_69 daysBetween(Date a0, Date a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_daysBetween_70 {}
  public static R_daysBetween_70 daysBetween(Date a0, Date a1) throws java.io.IOException { return null; }
  public static class R_decode_71 {}
  public static R_decode_71 decode(char[] a0) throws java.io.IOException { return null; }
  public static class R_decode_72 {}
  public static R_decode_72 decode(String a0) throws java.io.IOException { return null; }
  public static class R_decodeChars_73 {}
  public static R_decodeChars_73 decodeChars(char[] a0) throws java.io.IOException { return null; }
  public static class R_decodeKey_74 {}
  public static R_decodeKey_74 decodeKey(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_decodeRadix_75 {}
  public static R_decodeRadix_75 decodeRadix(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_decodeSigned_76 {}
  public static R_decodeSigned_76 decodeSigned(String a0, String a1, String a2, boolean a3) throws java.io.IOException { return null; }
  public static class R_decodeText_77 {}
  public static R_decodeText_77 decodeText(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_decodeText_78 {}
  public static R_decodeText_78 decodeText(String a0) throws java.io.IOException { return null; }
  public static class R_decodeToken_79 {}
  public static R_decodeToken_79 decodeToken(String a0) throws java.io.IOException { return null; }
  public static class R_decodeValue_80 {}
  public static R_decodeValue_80 decodeValue(String a0) throws java.io.IOException { return null; }
  public static class R_decodeValue_81 {}
  public static R_decodeValue_81 decodeValue(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_decorate_82 {}
  public static R_decorate_82 decorate(String a0) throws java.io.IOException { return null; }
  public static class R_decorate_83 {}
  public static R_decorate_83 decorate() throws java.io.IOException { return null; }
  public static class R_decrypt_84 {}
  public static R_decrypt_84 decrypt(String a0) throws java.io.IOException { return null; }
  public static class R_decrypt_85 {}
  public static R_decrypt_85 decrypt(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_decryptLegacy_86 {}
  public static R_decryptLegacy_86 decryptLegacy(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_delete_87 {}
  public static R_delete_87 delete(File a0) throws java.io.IOException { return null; }
  public static class R_deleteDirectory_88 {}
  public static R_deleteDirectory_88 deleteDirectory(File a0) throws java.io.IOException { return null; }
  public static class R_deleteDirectory_89 {}
  public static R_deleteDirectory_89 deleteDirectory(String a0) throws java.io.IOException { return null; }
  public static class R_deleteFile_90 {}
  public static R_deleteFile_90 deleteFile(File a0) throws java.io.IOException { return null; }
  public static class R_deleteFiles_91 {}
  public static R_deleteFiles_91 deleteFiles(File a0) throws java.io.IOException { return null; }
  public static class R_deleteFolder_92 {}
  public static R_deleteFolder_92 deleteFolder(File a0) throws java.io.IOException { return null; }
  public static class R_deleteQuietly_93 {}
  public static R_deleteQuietly_93 deleteQuietly(String a0) throws java.io.IOException { return null; }
  public static class R_deleteRecursively_94 {}
  public static R_deleteRecursively_94 deleteRecursively(File a0) throws java.io.IOException { return null; }
  public static class R_depthBetween_95 {}
  public static R_depthBetween_95 depthBetween(File a0, File a1) throws java.io.IOException { return null; }
  public static class R_describe_96 {}
  public static R_describe_96 describe(java.util.Map a0, java.util.Collection a1) throws java.io.IOException { return null; }
  public static class R_describeBytes_97 {}
  public static R_describeBytes_97 describeBytes(String a0) throws java.io.IOException { return null; }
  public static class R_describeFiles_98 {}
  public static R_describeFiles_98 describeFiles(java.util.Collection a0) throws java.io.IOException { return null; }
  public static class R_dirDepth_99 {}
  public static R_dirDepth_99 dirDepth(String a0) throws java.io.IOException { return null; }
  public static class R_dirDepth_100 {}
  public static R_dirDepth_100 dirDepth() throws java.io.IOException { return null; }
  public static class R_downloadText_101 {}
  public static R_downloadText_101 downloadText(String a0) throws java.io.IOException { return null; }
  public static class R_dropLast_102 {}
  public static R_dropLast_102 dropLast(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_dump_103 {}
  public static R_dump_103 dump(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_dumpBytes_104 {}
  public static R_dumpBytes_104 dumpBytes(String a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_elapsedSince_105 {}
  public static R_elapsedSince_105 elapsedSince(long a0) throws java.io.IOException { return null; }
  public static class R_encode_106 {}
  public static R_encode_106 encode(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_encode_107 {}
  public static R_encode_107 encode(byte[] a0) throws java.io.IOException { return null; }
  public static class R_encode_108 {}
  public static R_encode_108 encode(String a0) throws java.io.IOException { return null; }
  public static class R_encodeBase64_109 {}
  public static R_encodeBase64_109 encodeBase64(File a0) throws java.io.IOException { return null; }
  public static class R_encodeBase64_110 {}
  public static R_encodeBase64_110 encodeBase64(byte[] a0) throws java.io.IOException { return null; }
  public static class R_encodeBytes_111 {}
  public static R_encodeBytes_111 encodeBytes(byte[] a0) throws java.io.IOException { return null; }
  public static class R_encodeHeader_112 {}
  public static R_encodeHeader_112 encodeHeader(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_encodeHeaderValue_113 {}
  public static R_encodeHeaderValue_113 encodeHeaderValue(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_encodeKey_114 {}
  public static R_encodeKey_114 encodeKey(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_encodeRadix_115 {}
  public static R_encodeRadix_115 encodeRadix(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_encodeSafe_116 {}
  public static R_encodeSafe_116 encodeSafe(String a0) throws java.io.IOException { return null; }
  public static class R_encodeString_117 {}
  public static R_encodeString_117 encodeString(String a0) throws java.io.IOException { return null; }
  public static class R_encrypt_118 {}
  public static R_encrypt_118 encrypt(String a0) throws java.io.IOException { return null; }
  public static class R_encrypt_119 {}
  public static R_encrypt_119 encrypt(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_encryptLegacy_120 {}
  public static R_encryptLegacy_120 encryptLegacy(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_ensureDirectory_121 {}
  public static R_ensureDirectory_121 ensureDirectory(String a0) throws java.io.IOException { return null; }
  public static class R_ensureFile_122 {}
  public static R_ensureFile_122 ensureFile(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_escapeHtml_123 {}
  public static R_escapeHtml_123 escapeHtml(String a0) throws java.io.IOException { return null; }
  public static class R_escapeOutput_124 {}
  public static R_escapeOutput_124 escapeOutput(String a0) throws java.io.IOException { return null; }
  public static class R_escapeText_125 {}
  public static R_escapeText_125 escapeText(String a0) throws java.io.IOException { return null; }
  public static class R_execute_126 {}
  public static R_execute_126 execute(String a0) throws java.io.IOException { return null; }
  public static class R_exists_127 {}
  public static R_exists_127 exists(File a0) throws java.io.IOException { return null; }
  public static class R_expandVariables_128 {}
  public static R_expandVariables_128 expandVariables(String a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_extractAddress_129 {}
  public static R_extractAddress_129 extractAddress(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_extractValue_130 {}
  public static R_extractValue_130 extractValue(String a0, String a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_extractValue_131 {}
  public static R_extractValue_131 extractValue(String a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_extractValue_132 {}
  public static R_extractValue_132 extractValue(String a0, boolean a2) throws java.io.IOException { return null; }
  public static class R_fetch_133 {}
  public static R_fetch_133 fetch(String a0) throws java.io.IOException { return null; }
  public static class R_fetchNext_134 {}
  public static R_fetchNext_134 fetchNext(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_fetchPage_135 {}
  public static R_fetchPage_135 fetchPage(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_fetchText_136 {}
  public static R_fetchText_136 fetchText(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_fetchUrl_137 {}
  public static R_fetchUrl_137 fetchUrl(String a0) throws java.io.IOException { return null; }
  public static class R_fetchUrl_138 {}
  public static R_fetchUrl_138 fetchUrl(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_fetchWithParams_139 {}
  public static R_fetchWithParams_139 fetchWithParams(String a0, int a1, String a2, java.util.Map a3) throws java.io.IOException { return null; }
  public static class R_fileSize_140 {}
  public static R_fileSize_140 fileSize(String a0) throws java.io.IOException { return null; }
  public static class R_fileToString_141 {}
  public static R_fileToString_141 fileToString(File a0) throws java.io.IOException { return null; }
  public static class R_fill_142 {}
  public static R_fill_142 fill(String a0, int a1, char a2) throws java.io.IOException { return null; }
  public static class R_fillTemplate_143 {}
  public static R_fillTemplate_143 fillTemplate(String a0, java.util.Map a1) throws java.io.IOException { return null; }
  public static class R_fillTemplate_144 {}
  public static R_fillTemplate_144 fillTemplate(String a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_findAncestor_145 {}
  public static R_findAncestor_145 findAncestor(File a0, int a1) throws java.io.IOException { return null; }
  public static class R_findFile_146 {}
  public static R_findFile_146 findFile(File a0, String a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_findFiles_147 {}
  public static R_findFiles_147 findFiles(File a0, String a1, boolean a2, java.util.Collection a3) throws java.io.IOException { return null; }
  public static class R_firstAddress_148 {}
  public static R_firstAddress_148 firstAddress(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_fixedLength_149 {}
  public static R_fixedLength_149 fixedLength(String a0) throws java.io.IOException { return null; }
  public static class R_foldLines_150 {}
  public static R_foldLines_150 foldLines(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_formatAmount_151 {}
  public static R_formatAmount_151 formatAmount(double a0) throws java.io.IOException { return null; }
  public static class R_formatAmount_152 {}
  public static R_formatAmount_152 formatAmount(float a0) throws java.io.IOException { return null; }
  public static class R_formatAmount_153 {}
  public static R_formatAmount_153 formatAmount(long a0) throws java.io.IOException { return null; }
  public static class R_formatBytes_154 {}
  public static R_formatBytes_154 formatBytes(long a0) throws java.io.IOException { return null; }
  public static class R_formatBytes_155 {}
  public static R_formatBytes_155 formatBytes(byte[] a0, String a1) throws java.io.IOException { return null; }
  public static class R_formatCompactSize_156 {}
  public static R_formatCompactSize_156 formatCompactSize(long a0) throws java.io.IOException { return null; }
  public static class R_formatCoordinate_157 {}
  public static R_formatCoordinate_157 formatCoordinate(double a0) throws java.io.IOException { return null; }
  public static class R_formatDate_158 {}
  public static R_formatDate_158 formatDate(long a0) throws java.io.IOException { return null; }
  public static class R_formatDate_159 {}
  public static R_formatDate_159 formatDate(Date a0) throws java.io.IOException { return null; }
  public static class R_formatDate_160 {}
  public static R_formatDate_160 formatDate(long a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_formatDateTime_161 {}
  public static R_formatDateTime_161 formatDateTime(long a0) throws java.io.IOException { return null; }
  public static class R_formatDuration_162 {}
  public static R_formatDuration_162 formatDuration(long a0) throws java.io.IOException { return null; }
  public static class R_formatElapsed_163 {}
  public static R_formatElapsed_163 formatElapsed(long a0) throws java.io.IOException { return null; }
  public static class R_formatExpiry_164 {}
  public static R_formatExpiry_164 formatExpiry(long a0) throws java.io.IOException { return null; }
  public static class R_formatFileTime_165 {}
  public static R_formatFileTime_165 formatFileTime(long a0) throws java.io.IOException { return null; }
  public static class R_formatFloat_166 {}
  public static R_formatFloat_166 formatFloat(float a0) throws java.io.IOException { return null; }
  public static class R_formatFullDate_167 {}
  public static R_formatFullDate_167 formatFullDate(long a0) throws java.io.IOException { return null; }
  public static class R_formatLine_168 {}
  public static R_formatLine_168 formatLine(String a0) throws java.io.IOException { return null; }
  public static class R_formatList_169 {}
  public static R_formatList_169 formatList(java.util.Collection a0) throws java.io.IOException { return null; }
  public static class R_formatLong_170 {}
  public static R_formatLong_170 formatLong(long a0) throws java.io.IOException { return null; }
  public static class R_formatLongDate_171 {}
  public static R_formatLongDate_171 formatLongDate(long a0) throws java.io.IOException { return null; }
  public static class R_formatMap_172 {}
  public static R_formatMap_172 formatMap(java.util.Map a0, String a1) throws java.io.IOException { return null; }
  public static class R_formatMap_173 {}
  public static R_formatMap_173 formatMap(java.util.Map a0, java.util.Collection a1) throws java.io.IOException { return null; }
  public static class R_formatMessage_174 {}
  public static R_formatMessage_174 formatMessage(String a0) throws java.io.IOException { return null; }
  public static class R_formatMillis_175 {}
  public static R_formatMillis_175 formatMillis(long a0) throws java.io.IOException { return null; }
  public static class R_formatNumber_176 {}
  public static R_formatNumber_176 formatNumber(long a0) throws java.io.IOException { return null; }
  public static class R_formatNumber_177 {}
  public static R_formatNumber_177 formatNumber(float a0) throws java.io.IOException { return null; }
  public static class R_formatNumber_178 {}
  public static R_formatNumber_178 formatNumber(double a0) throws java.io.IOException { return null; }
  public static class R_formatPercent_179 {}
  public static R_formatPercent_179 formatPercent(double a0) throws java.io.IOException { return null; }
  public static class R_formatPrice_180 {}
  public static R_formatPrice_180 formatPrice(float a0) throws java.io.IOException { return null; }
  public static class R_formatPrice_181 {}
  public static R_formatPrice_181 formatPrice(double a0) throws java.io.IOException { return null; }
  public static class R_formatProperties_182 {}
  public static R_formatProperties_182 formatProperties(java.util.Map a0, java.util.Collection a1) throws java.io.IOException { return null; }
  public static class R_formatShortDate_183 {}
  public static R_formatShortDate_183 formatShortDate(long a0) throws java.io.IOException { return null; }
  public static class R_formatSize_184 {}
  public static R_formatSize_184 formatSize(double a0) throws java.io.IOException { return null; }
  public static class R_formatSize_185 {}
  public static R_formatSize_185 formatSize(long a0) throws java.io.IOException { return null; }
  public static class R_formatStamp_186 {}
  public static R_formatStamp_186 formatStamp(long a0) throws java.io.IOException { return null; }
  public static class R_formatTime_187 {}
  public static R_formatTime_187 formatTime(long a0) throws java.io.IOException { return null; }
  public static class R_formatTime_188 {}
  public static R_formatTime_188 formatTime(long a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_formatTimestamp_189 {}
  public static R_formatTimestamp_189 formatTimestamp(long a0) throws java.io.IOException { return null; }
  public static class R_formatValue_190 {}
  public static R_formatValue_190 formatValue(long a0) throws java.io.IOException { return null; }
  public static class R_generateContent_191 {}
  public static R_generateContent_191 generateContent(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_generateKey_192 {}
  public static R_generateKey_192 generateKey() throws java.io.IOException { return null; }
  public static class R_generateKey_193 {}
  public static R_generateKey_193 generateKey(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_generateString_194 {}
  public static R_generateString_194 generateString(int a0) throws java.io.IOException { return null; }
  public static class R_generateText_195 {}
  public static R_generateText_195 generateText(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_getAncestor_196 {}
  public static R_getAncestor_196 getAncestor(File a0, int a1) throws java.io.IOException { return null; }
  public static class R_getBaseTime_197 {}
  public static R_getBaseTime_197 getBaseTime() throws java.io.IOException { return null; }
  public static class R_getClientIp_198 {}
  public static R_getClientIp_198 getClientIp(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_getDateStamp_199 {}
  public static R_getDateStamp_199 getDateStamp() throws java.io.IOException { return null; }
  public static class R_getExpiry_200 {}
  public static R_getExpiry_200 getExpiry(String a0) throws java.io.IOException { return null; }
  public static class R_getExtension_201 {}
  public static R_getExtension_201 getExtension(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_getFilePath_202 {}
  public static R_getFilePath_202 getFilePath(String a0) throws java.io.IOException { return null; }
  public static class R_getFingerprint_203 {}
  public static R_getFingerprint_203 getFingerprint() throws java.io.IOException { return null; }
  public static class R_getFreeMemory_204 {}
  public static R_getFreeMemory_204 getFreeMemory() throws java.io.IOException { return null; }
  public static class R_getHost_205 {}
  public static R_getHost_205 getHost() throws java.io.IOException { return null; }
  public static class R_getLength_206 {}
  public static R_getLength_206 getLength(String a0) throws java.io.IOException { return null; }
  public static class R_getLong_207 {}
  public static R_getLong_207 getLong(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_getMaxMemory_208 {}
  public static R_getMaxMemory_208 getMaxMemory() throws java.io.IOException { return null; }
  public static class R_getSequenceNumber_209 {}
  public static R_getSequenceNumber_209 getSequenceNumber() throws java.io.IOException { return null; }
  public static class R_getSetting_210 {}
  public static R_getSetting_210 getSetting(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_getSystemFormat_211 {}
  public static R_getSystemFormat_211 getSystemFormat(long a0) throws java.io.IOException { return null; }
  public static class R_getSystemId_212 {}
  public static R_getSystemId_212 getSystemId() throws java.io.IOException { return null; }
  public static class R_getTimeStamp_213 {}
  public static R_getTimeStamp_213 getTimeStamp() throws java.io.IOException { return null; }
  public static class R_getTimestamp_214 {}
  public static R_getTimestamp_214 getTimestamp() throws java.io.IOException { return null; }
  public static class R_getTotalMemory_215 {}
  public static R_getTotalMemory_215 getTotalMemory() throws java.io.IOException { return null; }
  public static class R_getUniqueId_216 {}
  public static R_getUniqueId_216 getUniqueId() throws java.io.IOException { return null; }
  public static class R_hasContent_217 {}
  public static R_hasContent_217 hasContent(String a0) throws java.io.IOException { return null; }
  public static class R_hasText_218 {}
  public static R_hasText_218 hasText(String a0) throws java.io.IOException { return null; }
  public static class R_hash_219 {}
  public static R_hash_219 hash(String a0) throws java.io.IOException { return null; }
  public static class R_hoursToMillis_220 {}
  public static R_hoursToMillis_220 hoursToMillis(int a0) throws java.io.IOException { return null; }
  public static class R_isAbsoluteUrl_221 {}
  public static R_isAbsoluteUrl_221 isAbsoluteUrl(String a0) throws java.io.IOException { return null; }
  public static class R_isBlank_222 {}
  public static R_isBlank_222 isBlank(String a0) throws java.io.IOException { return null; }
  public static class R_isCacheValid_223 {}
  public static R_isCacheValid_223 isCacheValid(String a0) throws java.io.IOException { return null; }
  public static class R_isEnabled_224 {}
  public static R_isEnabled_224 isEnabled(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_isExpired_225 {}
  public static R_isExpired_225 isExpired(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_isHiddenPath_226 {}
  public static R_isHiddenPath_226 isHiddenPath(String a0) throws java.io.IOException { return null; }
  public static class R_isInteger_227 {}
  public static R_isInteger_227 isInteger(String a0) throws java.io.IOException { return null; }
  public static class R_isIpAddress_228 {}
  public static R_isIpAddress_228 isIpAddress(String a0) throws java.io.IOException { return null; }
  public static class R_isIpAddress_229 {}
  public static R_isIpAddress_229 isIpAddress(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_isLocked_230 {}
  public static R_isLocked_230 isLocked(File a0) throws java.io.IOException { return null; }
  public static class R_isNotEmpty_231 {}
  public static R_isNotEmpty_231 isNotEmpty(String a0) throws java.io.IOException { return null; }
  public static class R_isNumber_232 {}
  public static R_isNumber_232 isNumber(String a0) throws java.io.IOException { return null; }
  public static class R_isNumeric_233 {}
  public static R_isNumeric_233 isNumeric(String a0) throws java.io.IOException { return null; }
  public static class R_isReachable_234 {}
  public static R_isReachable_234 isReachable(String a0) throws java.io.IOException { return null; }
  public static class R_isRegexPattern_235 {}
  public static R_isRegexPattern_235 isRegexPattern(String a0) throws java.io.IOException { return null; }
  public static class R_isTimestamp_236 {}
  public static R_isTimestamp_236 isTimestamp(String a0) throws java.io.IOException { return null; }
  public static class R_isTruthy_237 {}
  public static R_isTruthy_237 isTruthy(String a0) throws java.io.IOException { return null; }
  public static class R_isUnsafePath_238 {}
  public static R_isUnsafePath_238 isUnsafePath(String a0) throws java.io.IOException { return null; }
  public static class R_isUsableToken_239 {}
  public static R_isUsableToken_239 isUsableToken(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_isValid_240 {}
  public static R_isValid_240 isValid(String a0) throws java.io.IOException { return null; }
  public static class R_isValidAddress_241 {}
  public static R_isValidAddress_241 isValidAddress(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_isValidAddress_242 {}
  public static R_isValidAddress_242 isValidAddress(String a0) throws java.io.IOException { return null; }
  public static class R_isValidDirectory_243 {}
  public static R_isValidDirectory_243 isValidDirectory(File a0) throws java.io.IOException { return null; }
  public static class R_isValidEntry_244 {}
  public static R_isValidEntry_244 isValidEntry(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_isValidId_245 {}
  public static R_isValidId_245 isValidId(String a0) throws java.io.IOException { return null; }
  public static class R_isValidIp_246 {}
  public static R_isValidIp_246 isValidIp(String a0) throws java.io.IOException { return null; }
  public static class R_isValidName_247 {}
  public static R_isValidName_247 isValidName(String a0) throws java.io.IOException { return null; }
  public static class R_isValidPath_248 {}
  public static R_isValidPath_248 isValidPath(String a0) throws java.io.IOException { return null; }
  public static class R_isValidTimestamp_249 {}
  public static R_isValidTimestamp_249 isValidTimestamp(String a0) throws java.io.IOException { return null; }
  public static class R_isValidToken_250 {}
  public static R_isValidToken_250 isValidToken(String a0) throws java.io.IOException { return null; }
  public static class R_javaVersion_251 {}
  public static R_javaVersion_251 javaVersion() throws java.io.IOException { return null; }
  public static class R_join_252 {}
  public static R_join_252 join(java.util.Collection a0) throws java.io.IOException { return null; }
  public static class R_join_253 {}
  public static R_join_253 join(String[] a0, String a1) throws java.io.IOException { return null; }
  public static class R_join_254 {}
  public static R_join_254 join(java.util.Collection a0, String a1) throws java.io.IOException { return null; }
  public static class R_join_255 {}
  public static R_join_255 join(String a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_joinBytes_256 {}
  public static R_joinBytes_256 joinBytes(byte[] a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_limitText_257 {}
  public static R_limitText_257 limitText(String a0, int a1, String a2) throws java.io.IOException { return null; }
  public static class R_listFiles_258 {}
  public static R_listFiles_258 listFiles(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_listToString_259 {}
  public static R_listToString_259 listToString(java.util.Collection a0) throws java.io.IOException { return null; }
  public static class R_load_260 {}
  public static R_load_260 load(String a0) throws java.io.IOException { return null; }
  public static class R_loadContent_261 {}
  public static R_loadContent_261 loadContent(String a0) throws java.io.IOException { return null; }
  public static class R_loadObject_262 {}
  public static R_loadObject_262 loadObject(boolean a0, String a1) throws java.io.IOException { return null; }
  public static class R_loadPath_263 {}
  public static R_loadPath_263 loadPath(String a0) throws java.io.IOException { return null; }
  public static class R_loadProperties_264 {}
  public static R_loadProperties_264 loadProperties(File a0) throws java.io.IOException { return null; }
  public static class R_loadResource_265 {}
  public static R_loadResource_265 loadResource(String a0) throws java.io.IOException { return null; }
  public static class R_loadTemplate_266 {}
  public static R_loadTemplate_266 loadTemplate(String a0, File a1) throws java.io.IOException { return null; }
  public static class R_loadText_267 {}
  public static R_loadText_267 loadText(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_loadText_268 {}
  public static R_loadText_268 loadText(String a0, boolean a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_lookup_269 {}
  public static R_lookup_269 lookup(String a0) throws java.io.IOException { return null; }
  public static class R_lookupText_270 {}
  public static R_lookupText_270 lookupText(String a0, String a1, String a2, boolean a3) throws java.io.IOException { return null; }
  public static class R_mask_271 {}
  public static R_mask_271 mask(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_memoryInfo_272 {}
  public static R_memoryInfo_272 memoryInfo() throws java.io.IOException { return null; }
  public static class R_memoryUsage_273 {}
  public static R_memoryUsage_273 memoryUsage() throws java.io.IOException { return null; }
  public static class R_merge_274 {}
  public static R_merge_274 merge(byte[] a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_nextCounter_275 {}
  public static R_nextCounter_275 nextCounter() throws java.io.IOException { return null; }
  public static class R_nextEntry_276 {}
  public static R_nextEntry_276 nextEntry(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_nextPart_277 {}
  public static R_nextPart_277 nextPart(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_nonEmptyOrDefault_278 {}
  public static R_nonEmptyOrDefault_278 nonEmptyOrDefault(String a0) throws java.io.IOException { return null; }
  public static class R_normalize_279 {}
  public static R_normalize_279 normalize(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_normalize_280 {}
  public static R_normalize_280 normalize(String a0) throws java.io.IOException { return null; }
  public static class R_normalizeExpiry_281 {}
  public static R_normalizeExpiry_281 normalizeExpiry(long a0) throws java.io.IOException { return null; }
  public static class R_normalizeParam_282 {}
  public static R_normalizeParam_282 normalizeParam(String a0) throws java.io.IOException { return null; }
  public static class R_normalizePath_283 {}
  public static R_normalizePath_283 normalizePath(String a0) throws java.io.IOException { return null; }
  public static class R_normalizePath_284 {}
  public static R_normalizePath_284 normalizePath(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_normalizeSpaces_285 {}
  public static R_normalizeSpaces_285 normalizeSpaces(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_normalizeString_286 {}
  public static R_normalizeString_286 normalizeString(String a0) throws java.io.IOException { return null; }
  public static class R_normalizeText_287 {}
  public static R_normalizeText_287 normalizeText(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_normalizeText_288 {}
  public static R_normalizeText_288 normalizeText(String a0, boolean a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_normalizeUrl_289 {}
  public static R_normalizeUrl_289 normalizeUrl(String a0) throws java.io.IOException { return null; }
  public static class R_nowText_290 {}
  public static R_nowText_290 nowText() throws java.io.IOException { return null; }
  public static class R_offsetTime_291 {}
  public static R_offsetTime_291 offsetTime(long a0, float a1) throws java.io.IOException { return null; }
  public static class R_open_292 {}
  public static R_open_292 open(String a0) throws java.io.IOException { return null; }
  public static class R_openEncodedStream_293 {}
  public static R_openEncodedStream_293 openEncodedStream(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_openStream_294 {}
  public static R_openStream_294 openStream(String a0) throws java.io.IOException { return null; }
  public static class R_osInfo_295 {}
  public static R_osInfo_295 osInfo() throws java.io.IOException { return null; }
  public static class R_pad_296 {}
  public static R_pad_296 pad(String a0, int a1, char a2) throws java.io.IOException { return null; }
  public static class R_pad_297 {}
  public static R_pad_297 pad(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_padLeft_298 {}
  public static R_padLeft_298 padLeft(String a0, int a1, char a2) throws java.io.IOException { return null; }
  public static class R_padNumber_299 {}
  public static R_padNumber_299 padNumber(int a0, int a1) throws java.io.IOException { return null; }
  public static class R_padRight_300 {}
  public static R_padRight_300 padRight(String a0, int a1, char a2) throws java.io.IOException { return null; }
  public static class R_padString_301 {}
  public static R_padString_301 padString(String a0, int a1, char a2) throws java.io.IOException { return null; }
  public static class R_parseByteSize_302 {}
  public static R_parseByteSize_302 parseByteSize(String a0) throws java.io.IOException { return null; }
  public static class R_parseDate_303 {}
  public static R_parseDate_303 parseDate(String a0) throws java.io.IOException { return null; }
  public static class R_parseDate_304 {}
  public static R_parseDate_304 parseDate() throws java.io.IOException { return null; }
  public static class R_parseFlag_305 {}
  public static R_parseFlag_305 parseFlag(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_parseFlags_306 {}
  public static R_parseFlags_306 parseFlags(String a0) throws java.io.IOException { return null; }
  public static class R_parseInt_307 {}
  public static R_parseInt_307 parseInt(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_parseIntOr_308 {}
  public static R_parseIntOr_308 parseIntOr(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_parseIntOrDefault_309 {}
  public static R_parseIntOrDefault_309 parseIntOrDefault(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_parseList_310 {}
  public static R_parseList_310 parseList(String a0) throws java.io.IOException { return null; }
  public static class R_parseLong_311 {}
  public static R_parseLong_311 parseLong(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_parseLong_312 {}
  public static R_parseLong_312 parseLong(String a0) throws java.io.IOException { return null; }
  public static class R_parseLong_313 {}
  public static R_parseLong_313 parseLong(String a0, long a1) throws java.io.IOException { return null; }
  public static class R_parseLongOr_314 {}
  public static R_parseLongOr_314 parseLongOr(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_parseLongOrDefault_315 {}
  public static R_parseLongOrDefault_315 parseLongOrDefault(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_parseLongOrDefault_316 {}
  public static R_parseLongOrDefault_316 parseLongOrDefault(String a0, long a1) throws java.io.IOException { return null; }
  public static class R_parseRadix_317 {}
  public static R_parseRadix_317 parseRadix(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_parseSize_318 {}
  public static R_parseSize_318 parseSize(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_parseSize_319 {}
  public static R_parseSize_319 parseSize(String a0) throws java.io.IOException { return null; }
  public static class R_parseTime_320 {}
  public static R_parseTime_320 parseTime(String a0) throws java.io.IOException { return null; }
  public static class R_parseTimestamp_321 {}
  public static R_parseTimestamp_321 parseTimestamp(String a0) throws java.io.IOException { return null; }
  public static class R_parseUrlHost_322 {}
  public static R_parseUrlHost_322 parseUrlHost(String a0) throws java.io.IOException { return null; }
  public static class R_parseXml_323 {}
  public static R_parseXml_323 parseXml(String a0) throws java.io.IOException { return null; }
  public static class R_pause_324 {}
  public static R_pause_324 pause(int a0) throws java.io.IOException { return null; }
  public static class R_positionOver_325 {}
  public static R_positionOver_325 positionOver(java.awt.Window a0, Container a1) throws java.io.IOException { return null; }
  public static class R_prefixed_326 {}
  public static R_prefixed_326 prefixed(String a0) throws java.io.IOException { return null; }
  public static class R_prepareText_327 {}
  public static R_prepareText_327 prepareText(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_prepareXml_328 {}
  public static R_prepareXml_328 prepareXml(String a0) throws java.io.IOException { return null; }
  public static class R_preview_329 {}
  public static R_preview_329 preview(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_prompt_330 {}
  public static R_prompt_330 prompt(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_randomInRange_331 {}
  public static R_randomInRange_331 randomInRange(int a0, int a1) throws java.io.IOException { return null; }
  public static class R_randomInt_332 {}
  public static R_randomInt_332 randomInt(int a0, int a1) throws java.io.IOException { return null; }
  public static class R_randomName_333 {}
  public static R_randomName_333 randomName(int a0) throws java.io.IOException { return null; }
  public static class R_randomNumber_334 {}
  public static R_randomNumber_334 randomNumber(int a0) throws java.io.IOException { return null; }
  public static class R_randomString_335 {}
  public static R_randomString_335 randomString(int a0) throws java.io.IOException { return null; }
  public static class R_randomText_336 {}
  public static R_randomText_336 randomText(int a0) throws java.io.IOException { return null; }
  public static class R_randomToken_337 {}
  public static R_randomToken_337 randomToken(int a0) throws java.io.IOException { return null; }
  public static class R_randomToken_338 {}
  public static R_randomToken_338 randomToken() throws java.io.IOException { return null; }
  public static class R_readAll_339 {}
  public static R_readAll_339 readAll(InputStream a0) throws java.io.IOException { return null; }
  public static class R_readAllBytes_340 {}
  public static R_readAllBytes_340 readAllBytes(File a0) throws java.io.IOException { return null; }
  public static class R_readBytes_341 {}
  public static R_readBytes_341 readBytes(String a0) throws java.io.IOException { return null; }
  public static class R_readBytes_342 {}
  public static R_readBytes_342 readBytes(File a0) throws java.io.IOException { return null; }
  public static class R_readContents_343 {}
  public static R_readContents_343 readContents(File a0) throws java.io.IOException { return null; }
  public static class R_readEncoded_344 {}
  public static R_readEncoded_344 readEncoded(String a0) throws java.io.IOException { return null; }
  public static class R_readFile_345 {}
  public static R_readFile_345 readFile(File a0) throws java.io.IOException { return null; }
  public static class R_readFile_346 {}
  public static R_readFile_346 readFile(String a0, File a1) throws java.io.IOException { return null; }
  public static class R_readFile_347 {}
  public static R_readFile_347 readFile(String a0) throws java.io.IOException { return null; }
  public static class R_readFile_348 {}
  public static R_readFile_348 readFile(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_readFileAsString_349 {}
  public static R_readFileAsString_349 readFileAsString(File a0) throws java.io.IOException { return null; }
  public static class R_readFileBytes_350 {}
  public static R_readFileBytes_350 readFileBytes(File a0) throws java.io.IOException { return null; }
  public static class R_readFileText_351 {}
  public static R_readFileText_351 readFileText(File a0) throws java.io.IOException { return null; }
  public static class R_readFileText_352 {}
  public static R_readFileText_352 readFileText(String a0) throws java.io.IOException { return null; }
  public static class R_readFileToString_353 {}
  public static R_readFileToString_353 readFileToString(File a0) throws java.io.IOException { return null; }
  public static class R_readFully_354 {}
  public static R_readFully_354 readFully(InputStream a0) throws java.io.IOException { return null; }
  public static class R_readInput_355 {}
  public static R_readInput_355 readInput(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_readKeyFile_356 {}
  public static R_readKeyFile_356 readKeyFile(String a0) throws java.io.IOException { return null; }
  public static class R_readLines_357 {}
  public static R_readLines_357 readLines(java.util.Collection a0, File a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_readLines_358 {}
  public static R_readLines_358 readLines(File a0) throws java.io.IOException { return null; }
  public static class R_readLines_359 {}
  public static R_readLines_359 readLines(java.util.Collection a0, File a1) throws java.io.IOException { return null; }
  public static class R_readLines_360 {}
  public static R_readLines_360 readLines(File a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_readLines_361 {}
  public static R_readLines_361 readLines(String a0) throws java.io.IOException { return null; }
  public static class R_readLinesInto_362 {}
  public static R_readLinesInto_362 readLinesInto(java.util.Collection a0, File a1) throws java.io.IOException { return null; }
  public static class R_readLinesInto_363 {}
  public static R_readLinesInto_363 readLinesInto(java.util.Collection a0, File a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_readObject_364 {}
  public static R_readObject_364 readObject(boolean a0, String a1) throws java.io.IOException { return null; }
  public static class R_readPath_365 {}
  public static R_readPath_365 readPath(String a0) throws java.io.IOException { return null; }
  public static class R_readRaw_366 {}
  public static R_readRaw_366 readRaw(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_readResource_367 {}
  public static R_readResource_367 readResource(String a0) throws java.io.IOException { return null; }
  public static class R_readResourceText_368 {}
  public static R_readResourceText_368 readResourceText(String a0) throws java.io.IOException { return null; }
  public static class R_readStream_369 {}
  public static R_readStream_369 readStream(InputStream a0) throws java.io.IOException { return null; }
  public static class R_readStreamToString_370 {}
  public static R_readStreamToString_370 readStreamToString(InputStream a0) throws java.io.IOException { return null; }
  public static class R_readString_371 {}
  public static R_readString_371 readString(File a0) throws java.io.IOException { return null; }
  public static class R_readTemplate_372 {}
  public static R_readTemplate_372 readTemplate(String a0, File a1) throws java.io.IOException { return null; }
  public static class R_readText_373 {}
  public static R_readText_373 readText(String a0, int a1, String a2) throws java.io.IOException { return null; }
  public static class R_readText_374 {}
  public static R_readText_374 readText(File a0) throws java.io.IOException { return null; }
  public static class R_readText_375 {}
  public static R_readText_375 readText(String a0) throws java.io.IOException { return null; }
  public static class R_readText_376 {}
  public static R_readText_376 readText(InputStream a0) throws java.io.IOException { return null; }
  public static class R_readText_377 {}
  public static R_readText_377 readText(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_readText_378 {}
  public static R_readText_378 readText(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_readUrl_379 {}
  public static R_readUrl_379 readUrl(String a0) throws java.io.IOException { return null; }
  public static class R_readUrl_380 {}
  public static R_readUrl_380 readUrl(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_readUrlWithTimeout_381 {}
  public static R_readUrlWithTimeout_381 readUrlWithTimeout(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_readValue_382 {}
  public static R_readValue_382 readValue(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_readableSize_383 {}
  public static R_readableSize_383 readableSize(long a0) throws java.io.IOException { return null; }
  public static class R_regexMatches_384 {}
  public static R_regexMatches_384 regexMatches(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_relativeDepth_385 {}
  public static R_relativeDepth_385 relativeDepth(File a0, File a1) throws java.io.IOException { return null; }
  public static class R_removeDirectory_386 {}
  public static R_removeDirectory_386 removeDirectory(File a0) throws java.io.IOException { return null; }
  public static class R_removeLast_387 {}
  public static R_removeLast_387 removeLast(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_render_388 {}
  public static R_render_388 render(String a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_renderTemplate_389 {}
  public static R_renderTemplate_389 renderTemplate(String a0, java.util.Map a1) throws java.io.IOException { return null; }
  public static class R_repeatText_390 {}
  public static R_repeatText_390 repeatText(String a0, int a1, int a2, String a3) throws java.io.IOException { return null; }
  public static class R_replace_391 {}
  public static R_replace_391 replace(String a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_replace_392 {}
  public static R_replace_392 replace(String a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_replace_393 {}
  public static R_replace_393 replace(String a0, String a1, String a2, boolean a3) throws java.io.IOException { return null; }
  public static class R_replaceAll_394 {}
  public static R_replaceAll_394 replaceAll(String a0, String a1, String a2, boolean a3) throws java.io.IOException { return null; }
  public static class R_replaceAll_395 {}
  public static R_replaceAll_395 replaceAll(String a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_replacePlaceholders_396 {}
  public static R_replacePlaceholders_396 replacePlaceholders(String a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_replaceRange_397 {}
  public static R_replaceRange_397 replaceRange(String a0, int a1, int a2, String a3) throws java.io.IOException { return null; }
  public static class R_replaceSegment_398 {}
  public static R_replaceSegment_398 replaceSegment(String a0, int a1, int a2, String a3) throws java.io.IOException { return null; }
  public static class R_replaceTags_399 {}
  public static R_replaceTags_399 replaceTags(String a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_replaceText_400 {}
  public static R_replaceText_400 replaceText(String a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_replaceText_401 {}
  public static R_replaceText_401 replaceText(String a0, String a1, String a2, boolean a3, boolean a4) throws java.io.IOException { return null; }
  public static class R_replaceToken_402 {}
  public static R_replaceToken_402 replaceToken(String a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_replaceTokens_403 {}
  public static R_replaceTokens_403 replaceTokens(String a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_replaceTokens_404 {}
  public static R_replaceTokens_404 replaceTokens(String a0, java.util.Map a1) throws java.io.IOException { return null; }
  public static class R_replaceVariables_405 {}
  public static R_replaceVariables_405 replaceVariables(String a0, java.util.Map a1) throws java.io.IOException { return null; }
  public static class R_resolve_406 {}
  public static R_resolve_406 resolve(String a0) throws java.io.IOException { return null; }
  public static class R_resolveDomain_407 {}
  public static R_resolveDomain_407 resolveDomain(String a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_resolvePath_408 {}
  public static R_resolvePath_408 resolvePath(String a0) throws java.io.IOException { return null; }
  public static class R_resolvePath_409 {}
  public static R_resolvePath_409 resolvePath(String a0, boolean a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_resolvePath_410 {}
  public static R_resolvePath_410 resolvePath(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_resolvePath_411 {}
  public static R_resolvePath_411 resolvePath(String a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_reverse_412 {}
  public static R_reverse_412 reverse(String a0) throws java.io.IOException { return null; }
  public static class R_sanitize_413 {}
  public static R_sanitize_413 sanitize(String a0) throws java.io.IOException { return null; }
  public static class R_sanitize_414 {}
  public static R_sanitize_414 sanitize(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_saveBytes_415 {}
  public static R_saveBytes_415 saveBytes(String a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_saveFile_416 {}
  public static R_saveFile_416 saveFile(String a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_saveObject_417 {}
  public static R_saveObject_417 saveObject(boolean a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_saveStream_418 {}
  public static R_saveStream_418 saveStream(File a0, long a1, java.io.InputStream a2) throws java.io.IOException { return null; }
  public static class R_scaleCount_419 {}
  public static R_scaleCount_419 scaleCount(int a0) throws java.io.IOException { return null; }
  public static class R_scaledValue_420 {}
  public static R_scaledValue_420 scaledValue(long a0) throws java.io.IOException { return null; }
  public static class R_scramble_421 {}
  public static R_scramble_421 scramble(String a0) throws java.io.IOException { return null; }
  public static class R_serializeTable_422 {}
  public static R_serializeTable_422 serializeTable(String a0, java.util.Map a1) throws java.io.IOException { return null; }
  public static class R_setBusy_423 {}
  public static R_setBusy_423 setBusy(java.awt.Component a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_showFileChooser_424 {}
  public static R_showFileChooser_424 showFileChooser(Component a0, String a1, String a2, boolean a3, int a4) throws java.io.IOException { return null; }
  public static class R_showMessage_425 {}
  public static R_showMessage_425 showMessage(Container a0, String a1) throws java.io.IOException { return null; }
  public static class R_sizeOf_426 {}
  public static R_sizeOf_426 sizeOf(String a0) throws java.io.IOException { return null; }
  public static class R_sizeUnit_427 {}
  public static R_sizeUnit_427 sizeUnit(long a0) throws java.io.IOException { return null; }
  public static class R_sizeValue_428 {}
  public static R_sizeValue_428 sizeValue(long a0) throws java.io.IOException { return null; }
  public static class R_sleep_429 {}
  public static R_sleep_429 sleep(int a0) throws java.io.IOException { return null; }
  public static class R_sleepMillis_430 {}
  public static R_sleepMillis_430 sleepMillis(int a0) throws java.io.IOException { return null; }
  public static class R_split_431 {}
  public static R_split_431 split(String a0) throws java.io.IOException { return null; }
  public static class R_split_432 {}
  public static R_split_432 split(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_splitAddresses_433 {}
  public static R_splitAddresses_433 splitAddresses(String a0) throws java.io.IOException { return null; }
  public static class R_splitArguments_434 {}
  public static R_splitArguments_434 splitArguments(String a0) throws java.io.IOException { return null; }
  public static class R_splitByComma_435 {}
  public static R_splitByComma_435 splitByComma(String a0) throws java.io.IOException { return null; }
  public static class R_splitChunks_436 {}
  public static R_splitChunks_436 splitChunks(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_splitIntoParts_437 {}
  public static R_splitIntoParts_437 splitIntoParts(String a0) throws java.io.IOException { return null; }
  public static class R_splitLines_438 {}
  public static R_splitLines_438 splitLines(String a0) throws java.io.IOException { return null; }
  public static class R_splitList_439 {}
  public static R_splitList_439 splitList(String a0) throws java.io.IOException { return null; }
  public static class R_splitPath_440 {}
  public static R_splitPath_440 splitPath(String a0) throws java.io.IOException { return null; }
  public static class R_splitToList_441 {}
  public static R_splitToList_441 splitToList(String a0) throws java.io.IOException { return null; }
  public static class R_splitToSet_442 {}
  public static R_splitToSet_442 splitToSet(String a0) throws java.io.IOException { return null; }
  public static class R_splitTokens_443 {}
  public static R_splitTokens_443 splitTokens(String a0) throws java.io.IOException { return null; }
  public static class R_splitTokens_444 {}
  public static R_splitTokens_444 splitTokens() throws java.io.IOException { return null; }
  public static class R_splitValue_445 {}
  public static R_splitValue_445 splitValue(String a0) throws java.io.IOException { return null; }
  public static class R_splitValues_446 {}
  public static R_splitValues_446 splitValues(String a0) throws java.io.IOException { return null; }
  public static class R_splitValues_447 {}
  public static R_splitValues_447 splitValues(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_stackTraceString_448 {}
  public static R_stackTraceString_448 stackTraceString(Throwable a0) throws java.io.IOException { return null; }
  public static class R_stackTraceToString_449 {}
  public static R_stackTraceToString_449 stackTraceToString(Throwable a0) throws java.io.IOException { return null; }
  public static class R_startOfDay_450 {}
  public static R_startOfDay_450 startOfDay(long a0) throws java.io.IOException { return null; }
  public static class R_stringStream_451 {}
  public static R_stringStream_451 stringStream(String a0) throws java.io.IOException { return null; }
  public static class R_stringToStream_452 {}
  public static R_stringToStream_452 stringToStream(String a0) throws java.io.IOException { return null; }
  public static class R_strip_453 {}
  public static R_strip_453 strip(String a0, String a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_strip_454 {}
  public static R_strip_454 strip(String a0, char a1, char a2, boolean a3) throws java.io.IOException { return null; }
  public static class R_stripControlChars_455 {}
  public static R_stripControlChars_455 stripControlChars(String a0) throws java.io.IOException { return null; }
  public static class R_stripTags_456 {}
  public static R_stripTags_456 stripTags(String a0) throws java.io.IOException { return null; }
  public static class R_substitute_457 {}
  public static R_substitute_457 substitute(String a0, java.util.Map a1) throws java.io.IOException { return null; }
  public static class R_substitute_458 {}
  public static R_substitute_458 substitute(String a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_suffixOf_459 {}
  public static R_suffixOf_459 suffixOf(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_systemInfo_460 {}
  public static R_systemInfo_460 systemInfo() throws java.io.IOException { return null; }
  public static class R_timestamp_461 {}
  public static R_timestamp_461 timestamp() throws java.io.IOException { return null; }
  public static class R_timestampNow_462 {}
  public static R_timestampNow_462 timestampNow() throws java.io.IOException { return null; }
  public static class R_timestampOf_463 {}
  public static R_timestampOf_463 timestampOf(String a0) throws java.io.IOException { return null; }
  public static class R_toByteArray_464 {}
  public static R_toByteArray_464 toByteArray(char[] a0) throws java.io.IOException { return null; }
  public static class R_toBytes_465 {}
  public static R_toBytes_465 toBytes(String a0) throws java.io.IOException { return null; }
  public static class R_toCase_466 {}
  public static R_toCase_466 toCase(String a0, boolean a1) throws java.io.IOException { return null; }
  public static class R_toFile_467 {}
  public static R_toFile_467 toFile(String a0) throws java.io.IOException { return null; }
  public static class R_toHex_468 {}
  public static R_toHex_468 toHex(Color a0) throws java.io.IOException { return null; }
  public static class R_toInputStream_469 {}
  public static R_toInputStream_469 toInputStream(String a0) throws java.io.IOException { return null; }
  public static class R_toInt_470 {}
  public static R_toInt_470 toInt(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_toInt_471 {}
  public static R_toInt_471 toInt(String a0) throws java.io.IOException { return null; }
  public static class R_toIntOrDefault_472 {}
  public static R_toIntOrDefault_472 toIntOrDefault(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_toKey_473 {}
  public static R_toKey_473 toKey(String a0) throws java.io.IOException { return null; }
  public static class R_toKiloBytes_474 {}
  public static R_toKiloBytes_474 toKiloBytes(long a0) throws java.io.IOException { return null; }
  public static class R_toLong_475 {}
  public static R_toLong_475 toLong(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_toMillis_476 {}
  public static R_toMillis_476 toMillis(Date a0) throws java.io.IOException { return null; }
  public static class R_toRadixText_477 {}
  public static R_toRadixText_477 toRadixText(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_toSizeString_478 {}
  public static R_toSizeString_478 toSizeString(long a0) throws java.io.IOException { return null; }
  public static class R_toSlug_479 {}
  public static R_toSlug_479 toSlug(String a0) throws java.io.IOException { return null; }
  public static class R_toStream_480 {}
  public static R_toStream_480 toStream(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_toStream_481 {}
  public static R_toStream_481 toStream(String a0) throws java.io.IOException { return null; }
  public static class R_todayStamp_482 {}
  public static R_todayStamp_482 todayStamp() throws java.io.IOException { return null; }
  public static class R_transform_483 {}
  public static R_transform_483 transform(String a0) throws java.io.IOException { return null; }
  public static class R_trimChar_484 {}
  public static R_trimChar_484 trimChar(char a0) throws java.io.IOException { return null; }
  public static class R_trimChar_485 {}
  public static R_trimChar_485 trimChar(char a0, String a1) throws java.io.IOException { return null; }
  public static class R_trimLast_486 {}
  public static R_trimLast_486 trimLast(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_trimLink_487 {}
  public static R_trimLink_487 trimLink(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_trimToLength_488 {}
  public static R_trimToLength_488 trimToLength(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_trimWith_489 {}
  public static R_trimWith_489 trimWith(String a0, boolean a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_truncate_490 {}
  public static R_truncate_490 truncate(String a0, int a1) throws java.io.IOException { return null; }
  public static class R_truncate_491 {}
  public static R_truncate_491 truncate(String a0) throws java.io.IOException { return null; }
  public static class R_truncateAt_492 {}
  public static R_truncateAt_492 truncateAt(String a0, char a1) throws java.io.IOException { return null; }
  public static class R_truncateToDay_493 {}
  public static R_truncateToDay_493 truncateToDay(long a0) throws java.io.IOException { return null; }
  public static class R_unescape_494 {}
  public static R_unescape_494 unescape(String a0) throws java.io.IOException { return null; }
  public static class R_unquote_495 {}
  public static R_unquote_495 unquote(String a0, char a1, char a2, boolean a3) throws java.io.IOException { return null; }
  public static class R_urlDecode_496 {}
  public static R_urlDecode_496 urlDecode(String a0) throws java.io.IOException { return null; }
  public static class R_urlEncode_497 {}
  public static R_urlEncode_497 urlEncode(String a0) throws java.io.IOException { return null; }
  public static class R_urlEncode_498 {}
  public static R_urlEncode_498 urlEncode(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_withoutCertVerification_499 {}
  public static R_withoutCertVerification_499 withoutCertVerification(String a0) throws java.io.IOException { return null; }
  public static class R_write_500 {}
  public static R_write_500 write(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_writeBytes_501 {}
  public static R_writeBytes_501 writeBytes(File a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_writeBytes_502 {}
  public static R_writeBytes_502 writeBytes(String a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_writeBytes_503 {}
  public static R_writeBytes_503 writeBytes(File a0, byte[] a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_writeFile_504 {}
  public static R_writeFile_504 writeFile(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_writeFile_505 {}
  public static R_writeFile_505 writeFile(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_writeFile_506 {}
  public static R_writeFile_506 writeFile(File a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_writeFile_507 {}
  public static R_writeFile_507 writeFile(File a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_writeFile_508 {}
  public static R_writeFile_508 writeFile(File a0, OutputStream a1) throws java.io.IOException { return null; }
  public static class R_writeFileFrom_509 {}
  public static R_writeFileFrom_509 writeFileFrom(File a0, OutputStream a1, long a2) throws java.io.IOException { return null; }
  public static class R_writeFileText_510 {}
  public static R_writeFileText_510 writeFileText(File a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_writeFromStream_511 {}
  public static R_writeFromStream_511 writeFromStream(File a0, int a1, java.io.InputStream a2) throws java.io.IOException { return null; }
  public static class R_writeFromStream_512 {}
  public static R_writeFromStream_512 writeFromStream(File a0, long a1, InputStream a2) throws java.io.IOException { return null; }
  public static class R_writeIv_513 {}
  public static R_writeIv_513 writeIv(String a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_writeKey_514 {}
  public static R_writeKey_514 writeKey(File a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_writeKeyFile_515 {}
  public static R_writeKeyFile_515 writeKeyFile(File a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_writeLines_516 {}
  public static R_writeLines_516 writeLines(java.util.Collection a0, File a1, boolean a2) throws java.io.IOException { return null; }
  public static class R_writeObject_517 {}
  public static R_writeObject_517 writeObject(boolean a0, java.util.Map a1, String a2) throws java.io.IOException { return null; }
  public static class R_writeStream_518 {}
  public static R_writeStream_518 writeStream(File a0, InputStream a1) throws java.io.IOException { return null; }
  public static class R_writeString_519 {}
  public static R_writeString_519 writeString(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_writeStringToFile_520 {}
  public static R_writeStringToFile_520 writeStringToFile(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_writeText_521 {}
  public static R_writeText_521 writeText(String a0, String a1) throws java.io.IOException { return null; }
  public static class R_writeText_522 {}
  public static R_writeText_522 writeText(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_writeText_523 {}
  public static R_writeText_523 writeText(File a0, String a1, String a2) throws java.io.IOException { return null; }
  public static class R_writeToFile_524 {}
  public static R_writeToFile_524 writeToFile(File a0, byte[] a1) throws java.io.IOException { return null; }
  public static class R_writeToFile_525 {}
  public static R_writeToFile_525 writeToFile(File a0, String a1) throws java.io.IOException { return null; }
  public static class R_writeToFile_526 {}
  public static R_writeToFile_526 writeToFile(File a0, long a1, java.io.InputStream a2) throws java.io.IOException { return null; }
  public static class R_EOL {}
  public static class R_FILE_SEP {}
  public static class R_FILE_SEPARATOR {}
  public static class R_LINE_END {}
  public static class R_LINE_SEPARATOR {}
  public static class R_NEWLINE {}
  public static class R_SEPARATOR {}
  public static class R_baseDir {}
  public static class R_fileSeparator {}
  public static class R_pathSeparator {}
  public static class R_separator {}
}
