/*
 * Deletes the files sitting directly inside a target directory whose path or name matches any of a
 * list of regular expressions read one per line from a filter file. It then prints the matches in
 * sorted order and asks for confirmation before deleting them. Control runs straight through main:
 * arguments, filter loading, a one-level directory walk, the prompt, then deletion. Any setup
 * problem prints a message and returns early.
 */
package org.belnolia.sfd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Simple File Deleter, a file deleting application using a list of regular expressions
 */
public class Main {

    public static void main(String[] args) {
        Path target_path, filter_file;

        // With two arguments the first is the target and the second the filter file; with one, the
        // current directory is the target.
        if (args.length == 2) {
            target_path = Paths.get(args[0]);
            filter_file = Paths.get(args[1]);
        } else if(args.length == 1) {
            target_path = Paths.get(".");
            filter_file = Paths.get(args[0]);
        } else {
            System.out.println("Usage: SimpleFileDeleter [<target_path>] <filter_file>");
            return;
        }

        // Making the target absolute means every visited path is absolute too, so a filter matched
        // against the full path sees, for example, /work/tmp/a.log rather than a relative form.
        target_path = target_path.toAbsolutePath().normalize();
        System.out.println("Target path: " + target_path);

        if (!Files.isDirectory(target_path)) {
            System.err.println("Path '" + target_path + "' is not a valid directory");
            return;
        }

        // A missing filter file is created empty so the user has a file to fill in; that run then
        // stops at the empty-filter check.
        try {
            Files.createFile(filter_file);
        } catch (FileAlreadyExistsException ex) {
            /* do nothing */
        } catch (IOException ex) {
            System.err.println("Error creating filter list file: " + ex.getMessage());
            ex.printStackTrace();
            return;
        }

        final ArrayList<PathMatcher> filters = new ArrayList<>();

        try {
            BufferedReader reader = new BufferedReader(new FileReader(filter_file.toFile()));
            String line;

            while ((line = reader.readLine()) != null) {
                // Each line, blank or not, becomes one regex matcher; no trimming or comment
                // syntax is applied.
                filters.add(FileSystems.getDefault().getPathMatcher("regex:" + line));
            }
        } catch (IOException ex) {
            System.err.println("Error reading filter list file: " + ex.getMessage());
            ex.printStackTrace();
            return;
        }

        if (filters.size() == 0) {
            System.out.println("No filters set, aborting");
            return;
        }

        // The sorted set orders the printed list and keeps each path once.
        final TreeSet<Path> files = new TreeSet<>();

        try {
            // A maximum depth of 1 limits the walk to entries directly inside the target, and at
            // that depth subdirectories also reach visitFile.
            Files.walkFileTree(target_path, new TreeSet<FileVisitOption>(), 1, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    for (PathMatcher matcher : filters) {
                        if (matcher.matches(file) || matcher.matches(file.getFileName())) {
                            files.add(file);
                            break;
                        }
                    }

                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException ex) {
            System.err.println("Error walking file tree: " + ex.getMessage());
            // A walk error does not abort; whatever was collected before it is still listed and
            // offered for deletion.
            ex.printStackTrace();
        }

        System.out.println("Following files will be deleted:");

        for (Path file : files) {
            System.out.println(file);
        }

        System.out.print("Continue? (y/n) ");

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            String response = reader.readLine();

            // end of input counts as "no"
            if (response == null || !response.toLowerCase().startsWith("y")) {
                return;
            }
        } catch (IOException ex) {
            return;
        }

        for (Path file : files) {
            try {
                System.out.println("Deleting " + file);
                // Each deletion is attempted separately, so one failure is reported and the loop
                // moves on; a file already gone is skipped without error.
                Files.deleteIfExists(file);
            } catch (IOException ex) {
                System.err.println("Error deleting file '" + file + "': " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        System.out.println("Finished.");
    }

}
